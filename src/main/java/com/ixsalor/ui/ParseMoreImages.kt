/*
 * Runs an image parse for the activity's current collection and mirrors its progress in the UI.
 * The collection is looked up by id and account id, then passed to the activity's parser together
 * with its strictRelevance flag. Each progress callback launches a coroutine on the main
 * dispatcher in the receiver scope. That coroutine updates the info text and refreshes a live
 * preview, and once parsing is done it restores the controls and reports the outcome.
 */
package com.ixsalor.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixsalor.automator.ImageParser
import com.ixsalor.data.ImageCollectionDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun CoroutineScope.parseMoreImages(
    dao: ImageCollectionDao,
    activity: CollectionDetailActivity,
    progressBar: ProgressBar,
    fabParse: FloatingActionButton
) {
                // If no collection is found, the call ends here without touching the progress bar
                // or the button.
                val collection = dao.getCollectionById(activity.collectionId, activity.collectionAccountId) ?: return
                activity.parser.parseImages(collection, { progress: ImageParser.ParseProgress ->
                    launch(Dispatchers.Main) {
                        if (!progress.done) {
                            activity.infoText.text = "Загрузка: ${progress.downloaded}"
                        }
                        // Live-превью: обновляем список каждые 5 загруженных изображений
                        if (!progress.done && progress.downloaded - activity.lastLivePreviewCount >= 5) {
                            activity.lastLivePreviewCount = progress.downloaded
                            activity.loadImages()
                        }
                        if (progress.done) {
                            activity.parsingDone = true
                            progressBar.visibility = View.GONE
                            fabParse.isEnabled = true
                            // The outcomes are exclusive: an error wins over exhausted, and plain
                            // success is reported only when neither holds.
                            if (progress.error != null) {
                                Toast.makeText(activity, "Ошибка: ${progress.error}", Toast.LENGTH_LONG).show()
                            } else if (progress.exhausted) {
                                Toast.makeText(activity,
                                    "Парсинг завершён: ${progress.downloaded} изобр. Больше не найдено.", Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(activity, "Готово! Загружено ${progress.downloaded} изобр.", Toast.LENGTH_LONG).show()
                            }
                            // This final reload runs for every outcome, so the list also shows
                            // images downloaded after the last live-preview step.
                            activity.loadImages()
                        }
                    }
                }, collection.strictRelevance)
            }
