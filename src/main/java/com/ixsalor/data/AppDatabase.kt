package com.ixsalor.data

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Accounts and streams are served by the kept AccountDao_Impl and AutomationStreamDao_Impl, so
 * their getters are concrete and Room generates no second copy; the other DAOs are generated.
 */
@Database(
    entities = [
        Account::class, AutomationStream::class, Task::class, ImageCollection::class,
        CollectedImage::class, AccountDailyStats::class, PostBoardStats::class
    ],
    version = 1,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    private val accountDao by lazy { AccountDao_Impl(this) }
    private val automationStreamDao by lazy { AutomationStreamDao_Impl(this) }

    open fun accountDao(): AccountDao = accountDao

    open fun automationStreamDao(): AutomationStreamDao = automationStreamDao

    abstract fun imageCollectionDao(): ImageCollectionDao

    abstract fun statsDao(): StatsDao

    abstract fun taskDao(): TaskDao
}
