/*
 * Binds a list of IMInfo entries to RecyclerView rows, styling each row by brand and dimming rows
 * for uninstalled apps when validation is on. onCreateViewHolder stores the context and captures
 * the freshly inflated row's text colors, background and icon as defaults. onBindViewHolder relies
 * on those fields, so a holder must be created before any bind, which RecyclerView ensures. A row
 * click passes that row's IMInfo to the listener.
 */
package com.cyteto.mobile.sdk.im.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cyteto.mobile.sdk.android.IPConfiguration
import com.cyteto.mobile.sdk.android.R
import com.cyteto.mobile.sdk.android.databinding.ImItemBinding
import com.cyteto.mobile.sdk.im.IMService
import com.cyteto.mobile.sdk.im.data.IMInfo
import com.cyteto.mobile.sdk.im.listener.OnIMItemClickListener

internal class IMListAdapter(
    private var imList: List<IMInfo>,
    private var doOnClick: OnIMItemClickListener
) :
    RecyclerView.Adapter<IMViewHolder>() {
    private lateinit var context: Context
    // Styling of a freshly inflated row, used for brands without their own styling.
    private lateinit var defaultTextColors: ColorStateList
    /**
     * Constant states let each bind build its own drawable instead of sharing one instance across
     * rows; null when the inflated row has no background or icon.
     */
    private var defaultBackground: Drawable.ConstantState? = null
    private var defaultIcon: Drawable.ConstantState? = null
    /**
     * Holders are recycled, so every branch resets background, text color and icon; otherwise a
     * row once styled as viber could keep that look for an unknown brand.
     */
    override fun onBindViewHolder(holder: IMViewHolder, position: Int) {
        val imInfo = imList[position]

        holder.binding.root.setOnClickListener {
            doOnClick.onItemClick(imInfo)
        }

        // The raw brand text is kept only for unknown brands; known brands overwrite it with
        // localized text below.
        holder.binding.tvProvider.text = imList[position].brand
        // Both "whatsapp" and "wa" get WhatsApp styling, the same pairing IMInfo.brandName uses.
        if (imInfo.brand == "whatsapp" || imInfo.brand == "wa") {
            holder.binding.root.setBackgroundResource(R.drawable.im_bg_whatsapp_radius)
            holder.binding.tvProvider.text = IMService.locale.whatsappText
            holder.binding.tvProvider.setTextColor(ContextCompat.getColor(context, android.R.color.white))
            holder.binding.ivProviderIcon.setImageResource(R.drawable.ic_whatsapp)
        } else if (imInfo.brand == "viber") {
            holder.binding.root.setBackgroundResource(R.drawable.im_bg_viber_radius)
            holder.binding.tvProvider.text = IMService.locale.viberText
            holder.binding.tvProvider.setTextColor(ContextCompat.getColor(context, android.R.color.white))
            holder.binding.ivProviderIcon.setImageResource(R.drawable.ic_viber)
        } else if (imInfo.brand == "telegram") {
            holder.binding.root.setBackgroundResource(R.drawable.im_bg_telegram_radius)
            holder.binding.tvProvider.text = IMService.locale.telegramText
            holder.binding.tvProvider.setTextColor(ContextCompat.getColor(context, android.R.color.white))
            holder.binding.ivProviderIcon.setImageResource(R.drawable.ic_telegram)
        } else {
            // If the inflated row had no background, this sets the background to null.
            holder.binding.root.background = defaultBackground?.newDrawable(holder.binding.root.resources)
            holder.binding.tvProvider.setTextColor(defaultTextColors)
            holder.binding.ivProviderIcon.setImageDrawable(defaultIcon?.newDrawable(holder.binding.root.resources))
        }

        // Apps that are not installed are dimmed and disabled when IM app validation is on
        if (!imInfo.isInstalled && IPConfiguration.instance.validateIMApps){
            holder.binding.root.alpha = 0.2f
            // Setting this after setOnClickListener matters, since setting a click listener makes
            // the view clickable again.
            holder.binding.root.isClickable = false
        }else{
            holder.binding.root.alpha = 1.0f
            holder.binding.root.isClickable = true
        }
    }

    /**
     * Context and defaults are overwritten on every creation, from the same row layout each time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IMViewHolder {
        context = parent.context
        val binding = ImItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        defaultTextColors = binding.tvProvider.textColors
        defaultBackground = binding.root.background?.constantState
        defaultIcon = binding.ivProviderIcon.drawable?.constantState
        return IMViewHolder(binding)
    }

    override fun getItemCount(): Int = imList.size
}
