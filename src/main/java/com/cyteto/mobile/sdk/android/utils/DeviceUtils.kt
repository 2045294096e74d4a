/*
 * Reads SIM details through TelephonyManager and SubscriptionManager. It uses three paths: a
 * subscription in a slot, the default data subscription, or the device's default SIM. Every path
 * ends in SIMOperator.fromOperatorNumeric. Failures are returned as a SIMOperator carrying an
 * errorMessage instead of being thrown, so callers always get an object. The single instance comes
 * from SingletonHolder, and its context is replaced on each getInstance call.
 */
package com.cyteto.mobile.sdk.android.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.cyteto.mobile.sdk.android.SingletonHolder
import com.cyteto.mobile.sdk.android.model.SIMOperator

/**
 * SIM information: the SIMs in slots 1 and 2 and the one that carries mobile data.
 * Reading per-slot subscriptions needs READ_PHONE_STATE; without it the default SIM is read from
 * TelephonyManager and the SIMOperator says why in its errorMessage.
 */
class DeviceUtils private constructor(context: Context) {

    /**
     * The first call creates the instance; later calls reuse it and only swap in the newer
     * caller's context.
     */
    companion object {
        private val holder = SingletonHolder<DeviceUtils, Context> { DeviceUtils(it) }

        /** One instance per process; each call hands it the caller's (application) context. */
        fun getInstance(context: Context): DeviceUtils =
            holder.getInstance(context).also { it.context = context.applicationContext ?: context }
    }

    /**
     * The application context is preferred, since the instance outlives any single Activity.
     */
    private var context: Context = context.applicationContext ?: context

    /** The SIM found carrying mobile data by the last activeSimOperator() call. */
    var mActiveSIMOperator: SIMOperator? = null
        /**
         * Written only by activeSimOperator; null until that has been called once.
         */
        private set

    val isDualSim: Boolean
        get() = try {
            val tm = telephony()
            // No telephony service counts as one SIM. activeModemCount is used from API 30 (R),
            // phoneCount before it.
            val count = when {
                tm == null -> 1
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> tm.activeModemCount
                else -> @Suppress("DEPRECATION") tm.phoneCount
            }
            count >= 2
        } catch (e: Throwable) {
            false
        }

    val infoSIM1: SIMOperator
        get() = simInSlot(0)

    val infoSIM2: SIMOperator
        get() = simInSlot(1)

    /** The SIM of the default data subscription (or the default SIM when that is unknown). */
    @SuppressLint("MissingPermission")
    fun activeSimOperator(): SIMOperator {
        // INVALID_SUBSCRIPTION_ID means no default data subscription is set, so the default SIM is
        // read instead.
        val subId = SubscriptionManager.getDefaultDataSubscriptionId()
        val operator = if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            // Slot -1 makes readSubscription take the state from the subscription-bound manager
            // rather than from a slot index.
            readSubscription(subId, -1)
        } else {
            defaultSim()
        }
        mActiveSIMOperator = operator
        return operator
    }

    private fun telephony(): TelephonyManager? =
        context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    @SuppressLint("MissingPermission")
    private fun simInSlot(slot: Int): SIMOperator {
        return try {
            val sm = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
            // Null when the slot has no active subscription or the subscription service is
            // unavailable.
            val info = sm?.getActiveSubscriptionInfoForSimSlotIndex(slot)
            if (info != null) {
                readSubscription(info.subscriptionId, slot)
            } else {
                val tm = telephony()
                // The slot's SIM state is still reported, e.g. absent; the message counts slots
                // from 1, so index 0 reads "slot 1".
                SIMOperator("", "", tm?.getSimState(slot) ?: TelephonyManager.SIM_STATE_UNKNOWN, -1, -1).apply {
                    errorMessage = "no active subscription in slot ${slot + 1}"
                }
            }
        } catch (e: SecurityException) {
            (if (slot == 0) defaultSim() else SIMOperator()).apply {
                errorMessage = "READ_PHONE_STATE permission not granted"
            }
        } catch (e: Exception) {
            SIMOperator().apply { errorMessage = e.javaClass.simpleName }
        }
    }

    private fun readSubscription(subId: Int, slot: Int): SIMOperator {
        return try {
            // createForSubscriptionId returns a TelephonyManager whose queries refer to that
            // subscription.
            val tm = telephony()?.createForSubscriptionId(subId)
                ?: return SIMOperator().apply { errorMessage = "no telephony service" }
            val state = if (slot >= 0) tm.getSimState(slot) else tm.simState
            // An operator numeric of "51001" gives MCC "510" and MNC "01".
            SIMOperator.fromOperatorNumeric(tm.simOperator, state, signalLevel(tm), subId)
        } catch (e: Exception) {
            SIMOperator().apply { errorMessage = e.javaClass.simpleName }
        }
    }

    private fun defaultSim(): SIMOperator {
        return try {
            val tm = telephony() ?: return SIMOperator().apply { errorMessage = "no telephony service" }
            SIMOperator.fromOperatorNumeric(tm.simOperator, tm.simState, signalLevel(tm), -1)
        } catch (e: Exception) {
            SIMOperator().apply { errorMessage = e.javaClass.simpleName }
        }
    }

    private fun signalLevel(tm: TelephonyManager): Int {
        // Below API 28 (P) the signal level is not read and -1 means unknown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return -1
        return try {
            // level is 0 to 4; a null SignalStrength also yields -1.
            tm.signalStrength?.level ?: -1
        } catch (e: Exception) {
            -1
        }
    }
}
