/*
 * Shows a collection's pictures and videos as a RecyclerView grid, with a video mark, a check mark
 * in selection mode and a badge on used items. Each thumbnail comes from the collection's local
 * folder or, when the local file is missing, from its web address. update, toggleSelected,
 * clearSelection and selectAll each call notifyDataSetChanged so every visible cell is rebound.
 * isSelectionMode and gridColumnCount are read only in onBindViewHolder, so changes to them show
 * at the next rebind. Taps and long taps hand the bound item back through onTap and onLongTap.
 */
package com.ixsalor.ui

import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.load

import com.ixsalor.R
import com.ixsalor.data.CollectedImage

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageGridAdapter(
    private val collectionName: String,
    private val onTap: (CollectedImage) -> Unit,
    private val onLongTap: (CollectedImage) -> Unit,
    private val lifecycleScope: CoroutineScope
) : RecyclerView.Adapter<ImageGridAdapter.ViewHolder>() {

    /**
     * Replaced as a whole by update and never changed in place; adapter positions index it
     * directly.
     */
    private var images: List<CollectedImage> = emptyList()
    var isSelectionMode = false
    /**
     * Not cleared by update, so it can keep ids that are no longer in images.
     */
    val selectedIds = mutableSetOf<Long>()
    var gridColumnCount = 3

    fun update(list: List<CollectedImage>) {
        images = list
        notifyDataSetChanged()
    }

    fun toggleSelected(id: Long) {
        // Flips membership: a present id is removed and an absent one is added.
        if (selectedIds.contains(id)) selectedIds.remove(id) else selectedIds.add(id)
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedIds.clear()
        notifyDataSetChanged()
    }

    fun selectAll() {
        selectedIds.clear()
        // Selects every id in the current list; duplicate ids collapse into one set entry.
        selectedIds.addAll(images.map { it.id })
        notifyDataSetChanged()
    }

    /**
     * Computed on each read, in list order; selected ids missing from images are skipped.
     */
    val selectedFiles: List<String>
        get() = images.filter { it.id in selectedIds }.map { it.fileName }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumb: ImageView = view.findViewById(R.id.imageThumb)
        val overlay: View = view.findViewById(R.id.selectOverlay)
        val checkMark: TextView = view.findViewById(R.id.checkMark)
        val videoIndicator: TextView = view.findViewById(R.id.videoIndicator)
        val usedBadge: TextView = view.findViewById(R.id.usedBadge)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_collection_image, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val img = images[position]
        val isSelected = img.id in selectedIds
        // Local files are looked up under filesDir/collections/<collectionName>; nothing is
        // created here.
        val dir = File(holder.itemView.context.filesDir, "collections/$collectionName")
        val file = File(dir, img.fileName)
        // The check ignores case, so "Clip.MP4" counts as a video, but other video extensions do
        // not.
        val isVideo = img.fileName.lowercase().endsWith(".mp4")
        // The web source is used only when the local file is absent; "https" addresses also pass
        // this prefix test.
        val isFromWeb = !file.exists() && img.sourceUrl.startsWith("http")

        // The thumbnail height follows the grid's column count
        if (gridColumnCount <= 1) {
            // One column: the height wraps the picture, keeping its aspect ratio
            holder.thumb.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            holder.thumb.adjustViewBounds = true
            holder.thumb.scaleType = ImageView.ScaleType.FIT_CENTER
        } else {
            // Several columns: a fixed height, cropped
            val density = holder.itemView.resources.displayMetrics.density
            // 120 dp converted to pixels and truncated: with density 2.625 the height is 315 px.
            holder.thumb.layoutParams.height = (120 * density).toInt()
            holder.thumb.adjustViewBounds = false
            holder.thumb.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        if (isVideo) {
            holder.videoIndicator.visibility = View.VISIBLE
            // Video: its cover if it has one, else the web source, else a frame of the local file
            if (img.coverUrl.isNotBlank()) {
                holder.thumb.load(img.coverUrl) { crossfade(true); placeholder(R.color.card_background) }
            } else if (isFromWeb) {
                holder.thumb.load(img.sourceUrl) { crossfade(true); placeholder(R.color.card_background) }
            } else {
                // Black shows until the frame decoded off the main thread arrives.
                holder.thumb.setImageResource(android.R.color.black)
                lifecycleScope.launch {
                    val thumb = withContext(Dispatchers.IO) {
                        // Any failure yields null, which leaves the black placeholder in place.
                        try { ThumbnailUtils.createVideoThumbnail(file.absolutePath, MediaStore.Images.Thumbnails.MINI_KIND) }
                        catch (_: Exception) { null }
                    }
                    // A holder recycled for another item while decoding keeps that item's picture.
                    thumb?.takeIf { images.getOrNull(holder.bindingAdapterPosition) == img }?.let { holder.thumb.setImageBitmap(it) }
                }
            }
        } else {
            holder.videoIndicator.visibility = View.GONE
            if (isFromWeb) {
                holder.thumb.load(img.sourceUrl) { crossfade(true); placeholder(R.color.card_background) }
            } else {
                holder.thumb.load(file) { crossfade(true); placeholder(R.color.card_background) }
            }
        }

        if (isSelectionMode) {
            holder.overlay.visibility = View.GONE  // the picture stays uncovered
            holder.checkMark.visibility = View.VISIBLE
            holder.checkMark.text = if (isSelected) "✓" else ""
        } else {
            holder.overlay.visibility = View.GONE
            holder.checkMark.visibility = View.GONE
        }

        if (img.used) {
            holder.usedBadge.visibility = View.VISIBLE
            holder.usedBadge.text = "U"
        } else {
            holder.usedBadge.visibility = View.GONE
        }

        // Listeners are set again on every bind so they capture this item rather than one the
        // recycled holder showed before.
        holder.itemView.setOnClickListener { onTap(img) }
        holder.itemView.setOnLongClickListener { onLongTap(img); true }
    }

    override fun getItemCount() = images.size
}
