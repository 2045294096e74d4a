/*
 * Gives typed access to the icon and text views of one im_item layout. Only the three-argument
 * inflate exists, and it hands the view to bind. bind checks the two children in order and builds
 * the binding only if both are found. Otherwise it reports the first missing ID.
 */
package com.cyteto.mobile.sdk.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyteto.mobile.sdk.android.R;

public final class ImItemBinding implements ViewBinding {
    public final ImageView ivProviderIcon;
    private final ConstraintLayout rootView;
    public final TextView tvProvider;

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    private ImItemBinding(ConstraintLayout constraintLayout, ImageView imageView, TextView textView) {
        this.rootView = constraintLayout;
        this.ivProviderIcon = imageView;
        this.tvProvider = textView;
    }

    public static ImItemBinding bind(View view) {
        // id tracks the current lookup, so the exception reports whichever child was missing
        // first.
        int id = R.id.ivProviderIcon;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
        if (imageView != null) {
            id = R.id.tvProvider;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                // The root must be a ConstraintLayout, or the cast throws.
                return new ImItemBinding((ConstraintLayout) view, imageView, textView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ImItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The view is inflated unattached and then added by hand. A null viewGroup is allowed only
        // when attachToParent is false.
        View inflate = layoutInflater.inflate(R.layout.im_item, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
