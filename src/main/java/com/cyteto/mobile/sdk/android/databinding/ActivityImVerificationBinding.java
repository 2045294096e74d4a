/*
 * Gives typed access to the views of the activity_im_verification layout. inflate builds the
 * layout detached from any parent and attaches it only on request. It then passes the view to
 * bind, which looks up five required children by ID and builds the binding only if every one is
 * present. getRoot exposes the LinearLayout root.
 */
package com.cyteto.mobile.sdk.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyteto.mobile.sdk.android.R;

public final class ActivityImVerificationBinding implements ViewBinding {
    public final FrameLayout flToolbarContainer;
    public final ImageView ivBackBtn;
    public final TextView loadingTextView;
    private final LinearLayout rootView;
    public final TextView toolbar;
    public final FrameLayout verificationContainer;

    /**
     * With a null parent, the layout params declared on the XML root are not applied.
     */
    public static ActivityImVerificationBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivityImVerificationBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent is passed only to produce layout params. If attachToParent is true, viewGroup
        // must be non-null, because addView is called on it.
        View inflate = layoutInflater.inflate(R.layout.activity_im_verification, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    private ActivityImVerificationBinding(LinearLayout linearLayout, FrameLayout frameLayout, ImageView imageView, TextView textView, TextView textView2, FrameLayout frameLayout2) {
        this.rootView = linearLayout;
        this.flToolbarContainer = frameLayout;
        this.ivBackBtn = imageView;
        this.loadingTextView = textView;
        this.toolbar = textView2;
        this.verificationContainer = frameLayout2;
    }

    public static ActivityImVerificationBinding bind(View view) {
        // id is reassigned before each lookup, so when one returns null the exception names that
        // view. For example, if iv_back_btn is absent, the message reports iv_back_btn, and no
        // later lookup runs.
        int id = R.id.fl_toolbar_container;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, id);
        if (frameLayout != null) {
            id = R.id.iv_back_btn;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imageView != null) {
                id = R.id.loadingTextView;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView != null) {
                    id = R.id.toolbar;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView2 != null) {
                        id = R.id.verification_container;
                        FrameLayout frameLayout2 = (FrameLayout) ViewBindings.findChildViewById(view, id);
                        if (frameLayout2 != null) {
                            // The root is cast to LinearLayout, so a layout with another root type
                            // fails with ClassCastException even if every child exists.
                            return new ActivityImVerificationBinding((LinearLayout) view, frameLayout, imageView, textView, textView2, frameLayout2);
                        }
                    }
                }
            }
        }
        // Reached only after some lookup returned null. id still holds the ID that failed.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
