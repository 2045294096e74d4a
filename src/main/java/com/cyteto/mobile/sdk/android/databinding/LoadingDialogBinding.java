/*
 * Wraps the loading_dialog layout, which exposes no child views, only its RelativeLayout root.
 * Both inflate overloads end in bind.
 */
package com.cyteto.mobile.sdk.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

import com.cyteto.mobile.sdk.android.R;

public final class LoadingDialogBinding implements ViewBinding {
    private final RelativeLayout rootView;

    public static LoadingDialogBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static LoadingDialogBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.loading_dialog, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override // androidx.viewbinding.ViewBinding
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    private LoadingDialogBinding(RelativeLayout relativeLayout) {
        this.rootView = relativeLayout;
    }

    /**
     * Unlike the other bindings, this one checks no children, only that the view is non-null.
     */
    public static LoadingDialogBinding bind(View view) {
        if (view != null) {
            // A root that is not a RelativeLayout throws ClassCastException.
            return new LoadingDialogBinding((RelativeLayout) view);
        }
        throw new NullPointerException("rootView");
    }
}
