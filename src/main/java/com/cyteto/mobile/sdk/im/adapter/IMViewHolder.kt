/*
 * Keeps the ImItemBinding of one recycled row of a RecyclerView list.
 */
package com.cyteto.mobile.sdk.im.adapter

import androidx.recyclerview.widget.RecyclerView
import com.cyteto.mobile.sdk.android.databinding.ImItemBinding

internal class IMViewHolder(val binding: ImItemBinding) : RecyclerView.ViewHolder(binding.root)
