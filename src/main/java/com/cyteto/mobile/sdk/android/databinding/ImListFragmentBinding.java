/*
 * Gives typed access to the views of the im_list_fragment layout: a RecyclerView and three text
 * views. inflate creates the layout unattached, optionally adds it to the given parent, and then
 * calls bind. bind resolves the four children in a fixed order and builds the binding only when
 * all are present. If not, it throws with the resource name of the first absent one.
 */
package com.cyteto.mobile.sdk.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cyteto.mobile.sdk.android.R;

public final class ImListFragmentBinding implements ViewBinding {
    public final RecyclerView rvProvider;
    private final ConstraintLayout rootView;
    public final TextView tvDesc;
    public final TextView tvTerms;
    public final TextView tvTitle;

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    private ImListFragmentBinding(ConstraintLayout constraintLayout, RecyclerView recyclerView, TextView textView, TextView textView2, TextView textView3) {
        this.rootView = constraintLayout;
        this.rvProvider = recyclerView;
        this.tvDesc = textView;
        this.tvTerms = textView2;
        this.tvTitle = textView3;
    }

    public static ImListFragmentBinding bind(View view) {
        // Lookups run rvProvider, tvDesc, tvTerms, tvTitle. If tvTerms is absent, tvTitle is never
        // looked up and the message names tvTerms.
        int id = R.id.rvProvider;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
        if (recyclerView != null) {
            id = R.id.tvDesc;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView != null) {
                id = R.id.tvTerms;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, id);
                if (textView2 != null) {
                    id = R.id.tvTitle;
                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, id);
                    if (textView3 != null) {
                        // The root view is cast to ConstraintLayout, so the layout's root must be
                        // of that type.
                        return new ImListFragmentBinding((ConstraintLayout) view, recyclerView, textView, textView2, textView3);
                    }
                }
            }
        }
        // Reached only when some lookup returned null. id then holds that lookup's ID.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static ImListFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent only supplies layout params here. attachToParent set to true with a null
        // parent fails at addView.
        View inflate = layoutInflater.inflate(R.layout.im_list_fragment, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
