package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.xgps.client.app.R

/**
 * The checkpoints of a route in order, numbered from 1. A checkpoint that starts after the end of
 * the next one is marked; the remove button shows only when canDelete.
 */
class CheckpointAdapter(
    private val context: Context,
    private val checkpoints: List<TaskEntry>,
    private val itemListener: CheckpointItemListener?,
    private val removeListener: CheckpointItemListener?,
    private val canDelete: Boolean
) : RecyclerView.Adapter<TaskViewHolder>() {

    fun getItem(position: Int): TaskEntry = checkpoints[position]

    override fun getItemCount() = checkpoints.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder =
        TaskViewHolder(
            LayoutInflater.from(context).inflate(R.layout.checkpoint_item, parent, false),
            itemListener, removeListener
        )

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        holder.setCount(position + 1)
        holder.setFilterTime(checkpoints.getOrNull(position + 1)?.to)
        holder.bind(checkpoints[position], position, canDelete)
    }
}
