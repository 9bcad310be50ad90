/*
 * Shows a fixed list of log strings in a RecyclerView, one item_log row per entry, with each row's
 * logText set to the string at its position.
 */
package com.ixsalor.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixsalor.R

/**
 * The item count and each bound row are read straight from the list passed in.
 */
class LogsAdapter(private val logs: List<String>) : RecyclerView.Adapter<LogsAdapter.LogViewHolder>() {
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_log, parent, false)
        return LogViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        holder.textView.text = logs[position]
    }
    
    override fun getItemCount() = logs.size
    
    class LogViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.logText)
    }
}
