/*
 * Shows a list of multiple-choice questions in a RecyclerView and records the picked answer for
 * each one in two String arrays owned by the hosting AbsenceQrPasswordActivity. onCreateViewHolder
 * inflates one question_presensi row, casts the adapter's Context to that activity and sizes
 * question_id and answer_id to the question count. onBindViewHolder then fills a row with the
 * question, either as numbered plain text or as HTML in a WebView, and with up to five answer
 * radio buttons whose labels are text or an image loaded by Picasso. A click writes the question
 * id and answer id into the arrays at the row's position, and each later bind reads answer_id back
 * to restore the checked button. Those arrays must exist before any bind, which holds because
 * RecyclerView creates a holder before it binds one.
 */
package com.seldara.digi.member.adapter;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.model.QuestionPresensi;
import com.seldara.digi.member.model.QuestionPresensiDetail;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrPasswordActivity;
import com.seldara.digi.ppob_modul.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses a single view type, so every holder this adapter makes is an OriginalViewHolder built from
 * the same question_presensi layout, and each row stands for exactly one question at its list
 * position.
 */
public class AdapterQuestionPresensi extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Question list read by position in onBindViewHolder and counted by getItemCount. The
     * constructor replaces this empty default with the caller's own list object, so later changes
     * the caller makes to that list are seen here once RecyclerView is notified of them.
     */
    private List<QuestionPresensi> items = new ArrayList<>();
    /**
     * Callback stored by setOnItemClickListener; it stays null until that setter is called with a
     * listener.
     */
    private OnItemClickListener mOnItemClickListener;
    /**
     * Starts empty in the constructor and grows on every onBindViewHolder call, which appends the
     * bound holder, so a recycled holder that is bound again is added again.
     */
    private  List<RecyclerView.ViewHolder> viewHolderList;
    /**
     * Context from the constructor. It backs the shared-preference helper and is also the object
     * cast to the hosting activity in onCreateViewHolder.
     */
    private Context ctx;
    private LayoutInflater lyt;
    /**
     * Built anew from ctx each time onCreateViewHolder runs, so each new holder replaces the
     * previous instance.
     */
    SharedPreferenceManager sharedPrefMgr;
    /**
     * Hosting activity whose question_id and answer_id arrays form the answer store read and
     * written by this adapter. It is assigned in onCreateViewHolder, so it is null until the first
     * holder has been created.
     */
    private AbsenceQrPasswordActivity absenceQrPassword;
    /**
     * Callback shape that receives the clicked view, a Product and the adapter position of that
     * item.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Product obj, int position);
    }

    /**
     * Replaces any listener set earlier; passing null clears the stored callback.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * Stores the list and the context without touching the answer arrays. Those arrays are sized
     * later in onCreateViewHolder, using the list length at that moment rather than at
     * construction.
     */
    public AdapterQuestionPresensi(Context context, List<QuestionPresensi> items) {
        this.items = items;
        this.ctx = context;
        this.viewHolderList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while the parent
        // still supplies the layout params used to measure it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_presensi, parent, false);
        RecyclerView.ViewHolder vh = new OriginalViewHolder(v);
        sharedPrefMgr=new SharedPreferenceManager(ctx);
        // This cast requires the Context given to the constructor to be an
        // AbsenceQrPasswordActivity; any other Context makes holder creation fail with a
        // ClassCastException.
        absenceQrPassword=(AbsenceQrPasswordActivity)ctx;

        // Both answer arrays hold items.size() entries. They are made only when missing or when
        // their length no longer matches, so answers recorded earlier are kept across holders. A
        // question that was never clicked keeps a null slot. For example, 4 questions give two
        // arrays of length 4, filled at indexes 0 to 3.
        int size=items.size();
        // The two arrays are checked separately, and replacing either one drops every answer
        // recorded in it. So if the question count changes between holder creations, all earlier
        // picks in the replaced array are cleared.
        if(absenceQrPassword.question_id==null || absenceQrPassword.question_id.length!=size){
            absenceQrPassword.question_id=new String[size];
        }
        if(absenceQrPassword.answer_id==null || absenceQrPassword.answer_id.length!=size){
            absenceQrPassword.answer_id=new String[size];
        }
        return vh;
    }

    /**
     * Caches the row's views once per inflated layout, so binding does not search the view tree
     * again. Each answer slot N from 1 to 5 has a radio button radio_jwb_N, an image img1_jwb_N, a
     * description text img1_desc_jwb_N and a layout lin_img1_jwb_N whose visibility the bind code
     * toggles for image answers.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;
        /**
         * Shows the question when its type is HTML; hidden for every other type.
         */
        public WebView wv;
        public RadioGroup list_radio_jawaban;
        public LinearLayout pertanyaan_no1;
        /**
         * Shows the numbered question text when the question is not HTML; hidden otherwise.
         */
        public TextView pertanyaan;
        /**
         * Answer buttons for slots 1 to 5, which take the answers at list indexes 0 to 4 of the
         * question's answer list.
         */
        public RadioButton radio_jwb_1;
        public RadioButton radio_jwb_2;
        public RadioButton radio_jwb_3;
        public RadioButton radio_jwb_4;
        public RadioButton radio_jwb_5;
        /**
         * Pictures for image-type answers, loaded by Picasso from the answer's getLabel value.
         */
        public ImageView img1_jwb_1;
        public ImageView img1_jwb_2;
        public ImageView img1_jwb_3;
        public ImageView img1_jwb_4;
        public ImageView img1_jwb_5;


        /**
         * Description text set from getLabel_desc when the answer in that slot is an image.
         */
        public TextView img1_desc_jwb_1;
        public TextView img1_desc_jwb_2;
        public TextView img1_desc_jwb_3;
        public TextView img1_desc_jwb_4;
        public TextView img1_desc_jwb_5;

        /**
         * Set to VISIBLE only when the answer in that slot is an image, and GONE for text answers
         * and empty slots.
         */
        public LinearLayout lin_img1_jwb_1;
        public LinearLayout lin_img1_jwb_2;
        public LinearLayout lin_img1_jwb_3;
        public LinearLayout lin_img1_jwb_4;
        public LinearLayout lin_img1_jwb_5;

        public OriginalViewHolder(View v) {
            super(v);
            // findViewById returns null for any id that the inflated layout does not contain, so
            // these ids must exist in question_presensi for the fields to be usable.
            lyt_parent = v.findViewById(R.id.lyt_prepaid_product_parent);
            wv = (WebView) v.findViewById(R.id.wv);
            list_radio_jawaban = (RadioGroup) v.findViewById(R.id.list_radio_jawaban);
            pertanyaan_no1 = (LinearLayout) v.findViewById(R.id.pertanyaan_no1);
            pertanyaan = (TextView) v.findViewById(R.id.pertanyaan);
            radio_jwb_1 = (RadioButton) v.findViewById(R.id.radio_jwb_1);
            radio_jwb_2 = (RadioButton) v.findViewById(R.id.radio_jwb_2);
            radio_jwb_3 = (RadioButton) v.findViewById(R.id.radio_jwb_3);
            radio_jwb_4 = (RadioButton) v.findViewById(R.id.radio_jwb_4);
            radio_jwb_5 = (RadioButton) v.findViewById(R.id.radio_jwb_5);

            img1_jwb_1 = (ImageView) v.findViewById(R.id.img1_jwb_1);
            img1_jwb_2 = (ImageView) v.findViewById(R.id.img1_jwb_2);
            img1_jwb_3 = (ImageView) v.findViewById(R.id.img1_jwb_3);
            img1_jwb_4 = (ImageView) v.findViewById(R.id.img1_jwb_4);
            img1_jwb_5 = (ImageView) v.findViewById(R.id.img1_jwb_5);

            img1_desc_jwb_1 = (TextView) v.findViewById(R.id.img1_desc_jwb_1);
            img1_desc_jwb_2 = (TextView) v.findViewById(R.id.img1_desc_jwb_2);
            img1_desc_jwb_3 = (TextView) v.findViewById(R.id.img1_desc_jwb_3);
            img1_desc_jwb_4 = (TextView) v.findViewById(R.id.img1_desc_jwb_4);
            img1_desc_jwb_5 = (TextView) v.findViewById(R.id.img1_desc_jwb_5);

            lin_img1_jwb_1 =  (LinearLayout) v.findViewById(R.id.lin_img1_jwb_1);
            lin_img1_jwb_2 =  (LinearLayout) v.findViewById(R.id.lin_img1_jwb_2);
            lin_img1_jwb_3 =  (LinearLayout) v.findViewById(R.id.lin_img1_jwb_3);
            lin_img1_jwb_4 =  (LinearLayout) v.findViewById(R.id.lin_img1_jwb_4);
            lin_img1_jwb_5 =  (LinearLayout) v.findViewById(R.id.lin_img1_jwb_5);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Always true for holders produced by onCreateViewHolder; the check guards the cast on the
        // next line.
        if (holder instanceof OriginalViewHolder) {

            final OriginalViewHolder view = (OriginalViewHolder) holder;
            // Appended on every bind, including each rebind of a recycled holder.
            viewHolderList.add(holder);

            final QuestionPresensi questionPresensi = items.get(position);
            // question type "2" carries HTML and is shown in the WebView instead of the text label
            if(questionPresensi.getQuestion_type().equals("2")){
                view.pertanyaan.setVisibility(View.GONE);
                view.wv.setVisibility(View.VISIBLE);

                // JavaScript and DOM storage are enabled so the question HTML can run scripts and
                // use web storage, while the file and content access settings below are off, so
                // the page may not load file: or content: URLs.
                view.wv.getSettings().setJavaScriptEnabled(true);

                view.wv.getSettings().setDomStorageEnabled(true);
                view.wv.getSettings().setSupportZoom(false);
                view.wv.getSettings().setAllowFileAccess(false);
                view.wv.getSettings().setAllowContentAccess(false);
                view.wv.getSettings().setAllowFileAccessFromFileURLs(false);
                view.wv.getSettings().setAllowUniversalAccessFromFileURLs(false);

                // Database storage is turned on, scrollbars are limited to the vertical one, and
                // SINGLE_COLUMN asks the WebView to lay the content out in one column that fits
                // the view's width.
                view.wv.getSettings().setDatabaseEnabled(true);
                view.wv.setHorizontalScrollBarEnabled(false);
                view.wv.setVerticalScrollBarEnabled(true);
                view.wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                // getBytes uses the platform default charset, and NO_PADDING drops any trailing
                // equals signs. loadData with encoding "base64" decodes the text again, so
                // characters such as '#' or '%' in the HTML need no escaping. For example, the
                // question "Hi" gives the bytes 72 and 105 and the string SGk.
                String htmlStr = Base64.encodeToString(questionPresensi.getQuestion().getBytes(), Base64.NO_PADDING);
                view.wv.loadData(htmlStr, "text/html", "base64");
            }else{
                view.pertanyaan.setVisibility(View.VISIBLE);
                view.wv.setVisibility(View.GONE);
                // Only text questions get the number prefix, and HTML questions are shown without
                // one. For example, position 2 and question "Present today?" shows "3. Present today?".
                view.pertanyaan.setText((position+1)+". "+questionPresensi.getQuestion());
            }
            // Answers map to buttons by index: answer 0 goes to radio_jwb_1 and so on up to answer
            // 4 on radio_jwb_5. With an empty answer list, all five buttons are hidden.
            // Image rows start hidden and only image answers show theirs.
            List<QuestionPresensiDetail> listQuestion=questionPresensi.getAnswer();
            // Drives both which buttons are shown and which branch fills labels below. For
            // example, 3 answers show buttons 1 to 3 and hide 4 and 5, while 7 answers show all
            // five and leave the answers at indexes 5 and 6 without a button.
            int ukuranListAnswer = listQuestion.size();
            view.radio_jwb_1.setVisibility(ukuranListAnswer > 0 ? View.VISIBLE : View.GONE);
            view.radio_jwb_2.setVisibility(ukuranListAnswer > 1 ? View.VISIBLE : View.GONE);
            view.radio_jwb_3.setVisibility(ukuranListAnswer > 2 ? View.VISIBLE : View.GONE);
            view.radio_jwb_4.setVisibility(ukuranListAnswer > 3 ? View.VISIBLE : View.GONE);
            view.radio_jwb_5.setVisibility(ukuranListAnswer > 4 ? View.VISIBLE : View.GONE);
            // Holders are recycled, so every image row is reset here first. Without this, a row
            // that last showed an image answer would keep its picture when it is rebound to a
            // question with text answers.
            view.lin_img1_jwb_1.setVisibility(View.GONE);
            view.lin_img1_jwb_2.setVisibility(View.GONE);
            view.lin_img1_jwb_3.setVisibility(View.GONE);
            view.lin_img1_jwb_4.setVisibility(View.GONE);
            view.lin_img1_jwb_5.setVisibility(View.GONE);
            // Stored answer id for this position, or null when this question was never clicked,
            // which leaves all five buttons unchecked. Restoring the checks on every bind stops a
            // recycled holder from carrying a check over from a different question.
            String chosen = absenceQrPassword.answer_id[position];
            view.radio_jwb_1.setChecked(isChosen(chosen, listQuestion, 0));
            view.radio_jwb_2.setChecked(isChosen(chosen, listQuestion, 1));
            view.radio_jwb_3.setChecked(isChosen(chosen, listQuestion, 2));
            view.radio_jwb_4.setChecked(isChosen(chosen, listQuestion, 3));
            view.radio_jwb_5.setChecked(isChosen(chosen, listQuestion, 4));
            // With zero answers no label is set, so the five hidden buttons keep whatever text
            // they had from the question they showed before.
            if(ukuranListAnswer != 0){
                 // Every branch applies the same rule to as many slots as there are answers, up to
                 // five. A label_type of "image" clears the button text, shows that slot's image
                 // row with getLabel_desc and loads getLabel as the image source; any other type
                 // puts getLabel on the button as text.
                 if (ukuranListAnswer==1){
                     if(!questionPresensi.getAnswer().get(0).getLabel_type().equals("image")) {
                         view.radio_jwb_1.setText(listQuestion.get(0).getLabel());
                         view.lin_img1_jwb_1.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_1.setText("");
                         view.lin_img1_jwb_1.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_1.setText(listQuestion.get(0).getLabel_desc());
                         // Picasso shows the account2 drawable until the load finishes, then
                         // scales the picture into a 50 by 50 pixel box with centerInside, keeping
                         // its aspect ratio.
                         Picasso.get().load(listQuestion.get(0).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_1);
                     }
                     view.radio_jwb_2.setVisibility(View.GONE);
                     view.radio_jwb_3.setVisibility(View.GONE);
                     view.radio_jwb_4.setVisibility(View.GONE);
                     view.radio_jwb_5.setVisibility(View.GONE);
                 }else if (ukuranListAnswer==2) {
                     if(!questionPresensi.getAnswer().get(0).getLabel_type().equals("image")) {
                         view.radio_jwb_1.setText(listQuestion.get(0).getLabel());
                         view.lin_img1_jwb_1.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_1.setText("");
                         view.lin_img1_jwb_1.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_1.setText(listQuestion.get(0).getLabel_desc());
                         Picasso.get().load(listQuestion.get(0).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_1);
                     }
                     // Slot 2 takes the answer at index 1 under the same rule as slot 1.
                     if(!questionPresensi.getAnswer().get(1).getLabel_type().equals("image")) {
                         view.radio_jwb_2.setText(listQuestion.get(1).getLabel());
                         view.lin_img1_jwb_2.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_2.setText("");
                         view.lin_img1_jwb_2.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_2.setText(listQuestion.get(1).getLabel_desc());
                         Picasso.get().load(listQuestion.get(1).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_2);
                     }
                     view.radio_jwb_3.setVisibility(View.GONE);
                     view.radio_jwb_4.setVisibility(View.GONE);
                     view.radio_jwb_5.setVisibility(View.GONE);

                } else if (ukuranListAnswer==3) {
                    if(!questionPresensi.getAnswer().get(0).getLabel_type().equals("image")) {
                        view.radio_jwb_1.setText(listQuestion.get(0).getLabel());
                        view.lin_img1_jwb_1.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_1.setText("");
                        view.lin_img1_jwb_1.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_1.setText(listQuestion.get(0).getLabel_desc());
                        Picasso.get().load(listQuestion.get(0).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50,50)
                                .into(view.img1_jwb_1);
                    }
                    if(!questionPresensi.getAnswer().get(1).getLabel_type().equals("image")) {
                        view.radio_jwb_2.setText(listQuestion.get(1).getLabel());
                        view.lin_img1_jwb_2.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_2.setText("");
                        view.lin_img1_jwb_2.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_2.setText(listQuestion.get(1).getLabel_desc());
                        Picasso.get().load(listQuestion.get(1).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50,50)
                                .into(view.img1_jwb_2);
                    }
                    if(!questionPresensi.getAnswer().get(2).getLabel_type().equals("image")) {
                        view.radio_jwb_3.setText(listQuestion.get(2).getLabel());
                        view.lin_img1_jwb_3.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_3.setText("");
                        view.lin_img1_jwb_3.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_3.setText(listQuestion.get(2).getLabel_desc());
                        Picasso.get().load(listQuestion.get(2).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50,50)
                                .into(view.img1_jwb_3);
                    }
                    view.radio_jwb_4.setVisibility(View.GONE);
                    view.radio_jwb_5.setVisibility(View.GONE);

                 }else if (ukuranListAnswer==4) {
                     if(!questionPresensi.getAnswer().get(0).getLabel_type().equals("image")) {
                         view.radio_jwb_1.setText(listQuestion.get(0).getLabel());
                         view.lin_img1_jwb_1.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_1.setText("");
                         view.lin_img1_jwb_1.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_1.setText(listQuestion.get(0).getLabel_desc());
                         Picasso.get().load(listQuestion.get(0).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_1);
                     }
                     if(!questionPresensi.getAnswer().get(1).getLabel_type().equals("image")) {
                         view.radio_jwb_2.setText(listQuestion.get(1).getLabel());
                         view.lin_img1_jwb_2.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_2.setText("");
                         view.lin_img1_jwb_2.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_2.setText(listQuestion.get(1).getLabel_desc());
                         Picasso.get().load(listQuestion.get(1).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_2);
                     }
                     if(!questionPresensi.getAnswer().get(2).getLabel_type().equals("image")) {
                         view.radio_jwb_3.setText(listQuestion.get(2).getLabel());
                         view.lin_img1_jwb_3.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_3.setText("");
                         view.lin_img1_jwb_3.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_3.setText(listQuestion.get(2).getLabel_desc());
                         Picasso.get().load(listQuestion.get(2).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_3);
                     }
                     // Slot 4 takes the answer at index 3, with its image row lin_img1_jwb_4 shown
                     // only for an image answer.
                     if(!questionPresensi.getAnswer().get(3).getLabel_type().equals("image")) {
                         view.radio_jwb_4.setText(listQuestion.get(3).getLabel());
                         view.lin_img1_jwb_4.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_4.setText("");
                         view.lin_img1_jwb_4.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_4.setText(listQuestion.get(3).getLabel_desc());
                         Picasso.get().load(listQuestion.get(3).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_4);
                     }
                     view.radio_jwb_5.setVisibility(View.GONE);

                 }else if (ukuranListAnswer==5) {
                     if(!questionPresensi.getAnswer().get(0).getLabel_type().equals("image")) {
                         view.radio_jwb_1.setText(listQuestion.get(0).getLabel());
                         view.lin_img1_jwb_1.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_1.setText("");
                         view.lin_img1_jwb_1.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_1.setText(listQuestion.get(0).getLabel_desc());
                         Picasso.get().load(listQuestion.get(0).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_1);
                     }
                     if(!questionPresensi.getAnswer().get(1).getLabel_type().equals("image")) {
                         view.radio_jwb_2.setText(listQuestion.get(1).getLabel());
                         view.lin_img1_jwb_2.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_2.setText("");
                         view.lin_img1_jwb_2.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_2.setText(listQuestion.get(1).getLabel_desc());
                         Picasso.get().load(listQuestion.get(1).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_2);
                     }
                     if(!questionPresensi.getAnswer().get(2).getLabel_type().equals("image")) {
                         view.radio_jwb_3.setText(listQuestion.get(2).getLabel());
                         view.lin_img1_jwb_3.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_3.setText("");
                         view.lin_img1_jwb_3.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_3.setText(listQuestion.get(2).getLabel_desc());
                         Picasso.get().load(listQuestion.get(2).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_3);
                     }
                     if(!questionPresensi.getAnswer().get(3).getLabel_type().equals("image")) {
                         view.radio_jwb_4.setText(listQuestion.get(3).getLabel());
                         view.lin_img1_jwb_4.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_4.setText("");
                         view.lin_img1_jwb_4.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_4.setText(listQuestion.get(3).getLabel_desc());
                         Picasso.get().load(listQuestion.get(3).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_4);
                     }
                     // Slot 5 takes the answer at index 4, the last one that can have a button.
                     if(!questionPresensi.getAnswer().get(4).getLabel_type().equals("image")) {
                         view.radio_jwb_5.setText(listQuestion.get(4).getLabel());
                         view.lin_img1_jwb_5.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_5.setText("");
                         view.lin_img1_jwb_5.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_5.setText(listQuestion.get(4).getLabel_desc());
                         Picasso.get().load(listQuestion.get(4).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_5);
                     }
                 } else {
                     // More than five answers: only indexes 0 to 4 are placed on buttons, so any
                     // answer at index 5 or higher is never shown and cannot be picked.
                     if(!questionPresensi.getAnswer().get(0).getLabel_type().equals("image")) {
                         view.radio_jwb_1.setText(listQuestion.get(0).getLabel());
                         view.lin_img1_jwb_1.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_1.setText("");
                         view.lin_img1_jwb_1.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_1.setText(listQuestion.get(0).getLabel_desc());
                         Picasso.get().load(listQuestion.get(0).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_1);
                     }
                     if(!questionPresensi.getAnswer().get(1).getLabel_type().equals("image")) {
                         view.radio_jwb_2.setText(listQuestion.get(1).getLabel());
                         view.lin_img1_jwb_2.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_2.setText("");
                         view.lin_img1_jwb_2.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_2.setText(listQuestion.get(1).getLabel_desc());
                         Picasso.get().load(listQuestion.get(1).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_2);
                     }
                     if(!questionPresensi.getAnswer().get(2).getLabel_type().equals("image")) {
                         view.radio_jwb_3.setText(listQuestion.get(2).getLabel());
                         view.lin_img1_jwb_3.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_3.setText("");
                         view.lin_img1_jwb_3.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_3.setText(listQuestion.get(2).getLabel_desc());
                         Picasso.get().load(listQuestion.get(2).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_3);
                     }
                     if(!questionPresensi.getAnswer().get(3).getLabel_type().equals("image")) {
                         view.radio_jwb_4.setText(listQuestion.get(3).getLabel());
                         view.lin_img1_jwb_4.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_4.setText("");
                         view.lin_img1_jwb_4.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_4.setText(listQuestion.get(3).getLabel_desc());
                         Picasso.get().load(listQuestion.get(3).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_4);
                     }
                     if(!questionPresensi.getAnswer().get(4).getLabel_type().equals("image")) {
                         view.radio_jwb_5.setText(listQuestion.get(4).getLabel());
                         view.lin_img1_jwb_5.setVisibility(View.GONE);
                     }else {
                         view.radio_jwb_5.setText("");
                         view.lin_img1_jwb_5.setVisibility(View.VISIBLE);
                         view.img1_desc_jwb_5.setText(listQuestion.get(4).getLabel_desc());
                         Picasso.get().load(listQuestion.get(4).getLabel())
                                 .placeholder(R.drawable.account2)
                                 .centerInside()
                                 .resize(50,50)
                                 .into(view.img1_jwb_5);
                     }
                 }
            }

            // Each listener captures this bind's position and question, and binding again replaces
            // the listener, so a click always records against the question the row shows now. Both
            // arrays are written at the same index, which keeps question_id and answer_id aligned.
            // For example, button 1 in the row at position 2 stores the question id in
            // question_id[2] and the id of answer 0 in answer_id[2].
            view.radio_jwb_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    absenceQrPassword.question_id[position]=questionPresensi.getId();
                    absenceQrPassword.answer_id[position]=questionPresensi.getAnswer().get(0).getId();
                    // The listener sets all five checks itself, so exactly one button in the row
                    // shows as checked after any click.
                    view.radio_jwb_1.setChecked(true);
                    view.radio_jwb_2.setChecked(false);
                    view.radio_jwb_3.setChecked(false);
                    view.radio_jwb_4.setChecked(false);
                    view.radio_jwb_5.setChecked(false);
                }
            });
            // Visible, and so clickable, only when there are at least two answers, which keeps the
            // get(1) call below within the list.
            view.radio_jwb_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    absenceQrPassword.question_id[position]=questionPresensi.getId();
                    absenceQrPassword.answer_id[position]=questionPresensi.getAnswer().get(1).getId();
                    view.radio_jwb_1.setChecked(false);
                    view.radio_jwb_2.setChecked(true);
                    view.radio_jwb_3.setChecked(false);
                    view.radio_jwb_4.setChecked(false);
                    view.radio_jwb_5.setChecked(false);
                }
            });
            // Visible only with three or more answers, which keeps get(2) within the list; a click
            // stores the id of answer 2.
            view.radio_jwb_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    absenceQrPassword.question_id[position]=questionPresensi.getId();
                    absenceQrPassword.answer_id[position]=questionPresensi.getAnswer().get(2).getId();
                    view.radio_jwb_1.setChecked(false);
                    view.radio_jwb_2.setChecked(false);
                    view.radio_jwb_3.setChecked(true);
                    view.radio_jwb_4.setChecked(false);
                    view.radio_jwb_5.setChecked(false);
                }
            });
            // Visible only with four or more answers, which keeps get(3) within the list; a click
            // stores the id of answer 3.
            view.radio_jwb_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    absenceQrPassword.question_id[position]=questionPresensi.getId();
                    absenceQrPassword.answer_id[position]=questionPresensi.getAnswer().get(3).getId();
                    view.radio_jwb_1.setChecked(false);
                    view.radio_jwb_2.setChecked(false);
                    view.radio_jwb_3.setChecked(false);
                    view.radio_jwb_4.setChecked(true);
                    view.radio_jwb_5.setChecked(false);
                }
            });
            // Visible only with five or more answers, which keeps get(4) within the list; a click
            // stores the id of answer 4.
            view.radio_jwb_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    absenceQrPassword.question_id[position]=questionPresensi.getId();
                    absenceQrPassword.answer_id[position]=questionPresensi.getAnswer().get(4).getId();
                    view.radio_jwb_1.setChecked(false);
                    view.radio_jwb_2.setChecked(false);
                    view.radio_jwb_3.setChecked(false);
                    view.radio_jwb_4.setChecked(false);
                    view.radio_jwb_5.setChecked(true);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * True only when an id is stored, the index has an answer, and the ids match; the size test
     * keeps get from being called out of range. For example, a stored id "A7" with answer ids
     * ["A3", "A7"] gives false for index 0, true for 1, and false for 3 because 3 is not below the
     * size 2.
     */
    private boolean isChosen(String chosen, List<QuestionPresensiDetail> answers, int index) {
        return chosen != null && index < answers.size() && chosen.equals(answers.get(index).getId());
    }
}
