package com.ixsalor

import android.app.Application
import androidx.room.Room
import com.ixsalor.data.AppDatabase
import com.ixsalor.utils.FileLogger

class PinPilotApp : Application() {

    lateinit var database: AppDatabase

    override fun onCreate() {
        super.onCreate()
        FileLogger.init(this)
        database = Room.databaseBuilder(this, AppDatabase::class.java, "pinpilot.db").build()
    }
}
