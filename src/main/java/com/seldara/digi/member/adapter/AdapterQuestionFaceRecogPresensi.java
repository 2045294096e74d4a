/*
 * Renders a list of multiple-choice questions and records the answer chosen for each one in two
 * string arrays owned by the host AbsenceFRvalidasiMoodActivity. onCreateViewHolder inflates the
 * row layout and treats the adapter's context as that activity. It also makes sure the activity's
 * question_id and answer_id arrays have one slot per question. onBindViewHolder shows the question
 * either as numbered text or as HTML in a WebView, and fills up to five radio buttons with text or
 * image answers. It then re-checks the stored choice and installs click listeners that write the
 * chosen ids back into both arrays at the row's position.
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
import com.seldara.digi.member.ui.member_presensi.fr_presensi.AbsenceFRvalidasiMoodActivity;
import com.seldara.digi.ppob_modul.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter with one row type, OriginalViewHolder; onBindViewHolder leaves any other
 * holder type untouched.
 */
public class AdapterQuestionFaceRecogPresensi extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;
    /**
     * Questions in display order; index i here matches slot i in the activity's question_id and
     * answer_id arrays.
     */
    private List<QuestionPresensi> items = new ArrayList<>();

    /**
     * Created anew from ctx in every onCreateViewHolder call.
     */
    SharedPreferenceManager sharedPrefMgr;
    /**
     * Set only through setOnItemClickListener.
     */
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater lyt;
    /**
     * Holders collected during binding, in bind order.
     */
    private List<RecyclerView.ViewHolder> viewHolderList ;  // View Holder List

    /**
     * Host activity, obtained by casting ctx; its question_id and answer_id arrays hold the
     * selections. It is assigned in onCreateViewHolder, so binding depends on a holder having been
     * created first, which RecyclerView always does before it binds.
     */
    private AbsenceFRvalidasiMoodActivity absenceQrPassword;

    // View holder class, Himpun semua components
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public View lyt_parent;

        /**
         * Used only for questions of type "2"; hidden for every other type.
         */
        public WebView wv;

        /**
         * Group looked up from the layout; the bind code sets the check state of each button
         * directly instead of going through this group.
         */
        public RadioGroup list_radio_jawaban;

        public LinearLayout pertanyaan_no1;
        public TextView pertanyaan;
        public RadioButton radio_jwb_1;
        public RadioButton radio_jwb_2;
        public RadioButton radio_jwb_3;
        public RadioButton radio_jwb_4;
        public RadioButton radio_jwb_5;
        /**
         * One image per answer slot, loaded by Picasso when that answer's label type is "image".
         */
        public ImageView img1_jwb_1;
        public ImageView img1_jwb_2;
        public ImageView img1_jwb_3;
        public ImageView img1_jwb_4;
        public ImageView img1_jwb_5;
        /**
         * Caption for the image slot, taken from the answer's label description.
         */
        public TextView img1_desc_jwb_1;
        public TextView img1_desc_jwb_2;
        public TextView img1_desc_jwb_3;
        public TextView img1_desc_jwb_4;
        public TextView img1_desc_jwb_5;
        /**
         * Container for each slot's image and caption; it is hidden on every bind and shown again
         * only for image answers.
         */
        public LinearLayout lin_img1_jwb_1;
        public LinearLayout lin_img1_jwb_2;
        public LinearLayout lin_img1_jwb_3;
        public LinearLayout lin_img1_jwb_4;
        public LinearLayout lin_img1_jwb_5;



        /**
         * Resolves every child view once per inflated row so binding can reuse the references; an
         * id missing from the layout leaves its field null.
         */
        public OriginalViewHolder(View v) {
            super(v);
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

            lin_img1_jwb_1 = (LinearLayout) v.findViewById(R.id.lin_img1_jwb_1);
            lin_img1_jwb_2 = (LinearLayout) v.findViewById(R.id.lin_img1_jwb_2);
            lin_img1_jwb_3 = (LinearLayout) v.findViewById(R.id.lin_img1_jwb_3);
            lin_img1_jwb_4 = (LinearLayout) v.findViewById(R.id.lin_img1_jwb_4);
            lin_img1_jwb_5 = (LinearLayout) v.findViewById(R.id.lin_img1_jwb_5);

        }
    }

    /**
     * Callback that carries a Product, matching the type held in mOnItemClickListener.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Product obj, int position);
    }

    /**
     * Replaces any earlier listener; answer taps in onBindViewHolder are handled by separate
     * per-button listeners.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    // Constructor
    public AdapterQuestionFaceRecogPresensi(Context context, List<QuestionPresensi> items) {
        // Keeps the caller's list by reference, so later changes to it are seen by getItemCount
        // and binding; RecyclerView still needs a notify call before it redraws.
        this.items = items;
        ctx = context;
        // Starts empty and is filled by onBindViewHolder.
        viewHolderList = new ArrayList<RecyclerView.ViewHolder>();

    }

    /**
     * Inflates one question row and, as a side effect, prepares the shared selection arrays on the
     * host activity.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, as RecyclerView requires, so the parent's
        // layout params apply to the row.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_presensi, parent, false);
        OriginalViewHolder vh = new OriginalViewHolder(v);

        sharedPrefMgr = new SharedPreferenceManager(ctx);

        // Precondition: the context given to the constructor must be an
        // AbsenceFRvalidasiMoodActivity, or this cast throws ClassCastException when the first row
        // is created.
        absenceQrPassword = (AbsenceFRvalidasiMoodActivity) ctx;
        // Taken from the current list, so the arrays match the row count that getItemCount
        // reports.
        int size = items.size();
        // The arrays are replaced only when missing or sized for a different question count. With
        // 4 questions and arrays of length 4, earlier choices survive new holder creation; if the
        // list grows to 5, both arrays are rebuilt empty and every choice is lost. The check runs
        // per created holder, not per bind.
        if (absenceQrPassword.question_id == null || absenceQrPassword.answer_id == null
                || absenceQrPassword.question_id.length != size || absenceQrPassword.answer_id.length != size) {
            // New slots start as null, which binding reads as no answer chosen for that question.
            absenceQrPassword.question_id = new String[size];
            absenceQrPassword.answer_id = new String[size];
        }

        return vh;
    }

    /**
     * Fills one row for the question at position; the whole body runs only for an
     * OriginalViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            // Runs on every bind, so a recycled holder is appended again each time it is rebound;
            // one holder bound three times gives three entries.
            viewHolderList.add(holder); // Add all view holders to a List
            // get(position) relies on position staying below items.size(), which holds while
            // getItemCount matches the list.
            final QuestionPresensi questionPresensi = items.get(position);

            // Type "2" means the question text is HTML and is shown in the WebView; any other
            // value shows plain numbered text. getQuestion_type must not return null, or equals
            // throws.
            if(questionPresensi.getQuestion_type().equals("2")){
                view.pertanyaan.setVisibility(View.GONE);
                view.wv.setVisibility(View.VISIBLE);

                // The settings are applied on every bind of a type "2" row, because the same
                // WebView may come from any recycled row.
                view.wv.getSettings().setJavaScriptEnabled(true);
                view.wv.getSettings().setDomStorageEnabled(true);
                view.wv.getSettings().setSupportZoom(false);
                view.wv.getSettings().setAllowFileAccess(true);
                view.wv.getSettings().setAllowContentAccess(true);
                view.wv.getSettings().setDatabaseEnabled(true);
                view.wv.setHorizontalScrollBarEnabled(false);
                view.wv.setVerticalScrollBarEnabled(true);
                // SINGLE_COLUMN fits the content to the view's width, in line with the horizontal
                // scrollbar being turned off above.
                view.wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                String unencodedHtml = questionPresensi.getQuestion();

                // The HTML is base64-encoded from the platform-default-charset bytes, and loadData
                // is told the data is base64. Characters such as '#', '%' or '?' in the markup
                // therefore reach the WebView unchanged instead of being read as URL syntax.
                String encodedHtml = Base64.encodeToString(unencodedHtml.getBytes(), Base64.NO_PADDING);
                view.wv.loadData(encodedHtml, "text/html", "base64");
            }else {
                // Hiding the WebView here matters for recycled holders that last showed an HTML
                // question.
                view.pertanyaan.setVisibility(View.VISIBLE);
                view.wv.setVisibility(View.GONE);
                // The number is the 1-based position, so the item at position 2 with text "Mood?"
                // shows "3. Mood?".
                view.pertanyaan.setText((position + 1) + ". " + questionPresensi.getQuestion());
            }

            // getAnswer must be non-null; its size decides how many of the five answer slots are
            // used.
            int size = questionPresensi.getAnswer().size();
            List<QuestionPresensiDetail> answers = questionPresensi.getAnswer();

            // With no answers, all five buttons and image rows are hidden in this bind.
            view.radio_jwb_1.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
            view.radio_jwb_2.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
            view.radio_jwb_3.setVisibility(size > 2 ? View.VISIBLE : View.GONE);
            view.radio_jwb_4.setVisibility(size > 3 ? View.VISIBLE : View.GONE);
            view.radio_jwb_5.setVisibility(size > 4 ? View.VISIBLE : View.GONE);
            // Every image row starts hidden, so a recycled holder that showed an image answer for
            // another question does not keep it; the branches below reopen only the slots whose
            // answer is an image.
            view.lin_img1_jwb_1.setVisibility(View.GONE);
            view.lin_img1_jwb_2.setVisibility(View.GONE);
            view.lin_img1_jwb_3.setVisibility(View.GONE);
            view.lin_img1_jwb_4.setVisibility(View.GONE);
            view.lin_img1_jwb_5.setVisibility(View.GONE);
            if(size!=0){
                // Each size branch fills slots 1 to size the same way: a text answer goes into the
                // radio button's text, while an image answer clears that text and shows the image
                // row with its caption.
                if(size==1){
                    // Any label type other than exactly "image" is treated as text; a null label
                    // type throws here.
                    if(!questionPresensi.getAnswer().get(0).getLabel_type().equals("image")){
                        view.radio_jwb_1.setText(answers.get(0).getLabel());
                        view.lin_img1_jwb_1.setVisibility(View.GONE);
                    }else {
                        // The text is cleared so a recycled button does not keep a label from a
                        // different question beside the image.
                        view.radio_jwb_1.setText("");
                        view.lin_img1_jwb_1.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_1.setText(answers.get(0).getLabel_desc());
                        // The label holds the image source; Picasso shows the account2 placeholder
                        // until loading ends and scales the picture to fit inside 50 by 50 pixels
                        // without cropping.
                        Picasso.get().load(answers.get(0).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_1);
                    }

                    // Repeats the visibility already set above for a single answer, leaving only
                    // button 1 visible.
                    view.radio_jwb_2.setVisibility(View.GONE);
                    view.radio_jwb_3.setVisibility(View.GONE);
                    view.radio_jwb_4.setVisibility(View.GONE);
                    view.radio_jwb_5.setVisibility(View.GONE);
                }else if(size==2){
                    if(!questionPresensi.getAnswer().get(0).getLabel_type().equals("image")){
                        view.radio_jwb_1.setText(answers.get(0).getLabel());
                        view.lin_img1_jwb_1.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_1.setText("");
                        view.lin_img1_jwb_1.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_1.setText(answers.get(0).getLabel_desc());
                        Picasso.get().load(answers.get(0).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_1);
                    }

                    // The second slot follows the same text-or-image rule, using answers.get(1).
                    if(!questionPresensi.getAnswer().get(1).getLabel_type().equals("image")){
                        view.radio_jwb_2.setText(answers.get(1).getLabel());
                        view.lin_img1_jwb_2.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_2.setText("");
                        view.lin_img1_jwb_2.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_2.setText(answers.get(1).getLabel_desc());
                        Picasso.get().load(answers.get(1).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_2);
                    }


                    // With two answers, only buttons 1 and 2 stay visible.
                    view.radio_jwb_3.setVisibility(View.GONE);
                    view.radio_jwb_4.setVisibility(View.GONE);
                    view.radio_jwb_5.setVisibility(View.GONE);
                }else if(size==3) {
                    // Three answers fill slots 1 to 3; slots 4 and 5 are hidden afterwards.
                    if(!questionPresensi.getAnswer().get(0).getLabel_type().equals("image")){
                        view.radio_jwb_1.setText(answers.get(0).getLabel());
                        view.lin_img1_jwb_1.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_1.setText("");
                        view.lin_img1_jwb_1.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_1.setText(answers.get(0).getLabel_desc());
                        Picasso.get().load(answers.get(0).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_1);
                    }

                    if(!questionPresensi.getAnswer().get(1).getLabel_type().equals("image")){
                        view.radio_jwb_2.setText(answers.get(1).getLabel());
                        view.lin_img1_jwb_2.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_2.setText("");
                        view.lin_img1_jwb_2.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_2.setText(answers.get(1).getLabel_desc());
                        Picasso.get().load(answers.get(1).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_2);
                    }

                    if(!questionPresensi.getAnswer().get(2).getLabel_type().equals("image")){
                        view.radio_jwb_3.setText(answers.get(2).getLabel());
                        view.lin_img1_jwb_3.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_3.setText("");
                        view.lin_img1_jwb_3.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_3.setText(answers.get(2).getLabel_desc());
                        Picasso.get().load(answers.get(2).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_3);
                    }


                    view.radio_jwb_4.setVisibility(View.GONE);
                    view.radio_jwb_5.setVisibility(View.GONE);
                }else if(size==4) {
                    // Four answers fill slots 1 to 4; only button 5 is hidden afterwards.
                    if(!questionPresensi.getAnswer().get(0).getLabel_type().equals("image")){
                        view.radio_jwb_1.setText(answers.get(0).getLabel());
                        view.lin_img1_jwb_1.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_1.setText("");
                        view.lin_img1_jwb_1.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_1.setText(answers.get(0).getLabel_desc());
                        Picasso.get().load(answers.get(0).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_1);
                    }

                    if(!questionPresensi.getAnswer().get(1).getLabel_type().equals("image")){
                        view.radio_jwb_2.setText(answers.get(1).getLabel());
                        view.lin_img1_jwb_2.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_2.setText("");
                        view.lin_img1_jwb_2.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_2.setText(answers.get(1).getLabel_desc());
                        Picasso.get().load(answers.get(1).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_2);
                    }

                    if(!questionPresensi.getAnswer().get(2).getLabel_type().equals("image")){
                        view.radio_jwb_3.setText(answers.get(2).getLabel());
                        view.lin_img1_jwb_3.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_3.setText("");
                        view.lin_img1_jwb_3.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_3.setText(answers.get(2).getLabel_desc());
                        Picasso.get().load(answers.get(2).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_3);
                    }

                    if(!questionPresensi.getAnswer().get(3).getLabel_type().equals("image")){
                        view.radio_jwb_4.setText(answers.get(3).getLabel());
                        view.lin_img1_jwb_4.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_4.setText("");
                        view.lin_img1_jwb_4.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_4.setText(answers.get(3).getLabel_desc());
                        Picasso.get().load(answers.get(3).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_4);
                    }

                    view.radio_jwb_5.setVisibility(View.GONE);
                }else if(size==5){
                    // Five answers use every slot, so this branch hides no button.
                    if(!questionPresensi.getAnswer().get(0).getLabel_type().equals("image")){
                        view.radio_jwb_1.setText(answers.get(0).getLabel());
                        view.lin_img1_jwb_1.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_1.setText("");
                        view.lin_img1_jwb_1.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_1.setText(answers.get(0).getLabel_desc());
                        Picasso.get().load(answers.get(0).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_1);
                    }

                    if(!questionPresensi.getAnswer().get(1).getLabel_type().equals("image")){
                        view.radio_jwb_2.setText(answers.get(1).getLabel());
                        view.lin_img1_jwb_2.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_2.setText("");
                        view.lin_img1_jwb_2.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_2.setText(answers.get(1).getLabel_desc());
                        Picasso.get().load(answers.get(1).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_2);
                    }

                    if(!questionPresensi.getAnswer().get(2).getLabel_type().equals("image")){
                        view.radio_jwb_3.setText(answers.get(2).getLabel());
                        view.lin_img1_jwb_3.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_3.setText("");
                        view.lin_img1_jwb_3.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_3.setText(answers.get(2).getLabel_desc());
                        Picasso.get().load(answers.get(2).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_3);
                    }

                    if(!questionPresensi.getAnswer().get(3).getLabel_type().equals("image")){
                        view.radio_jwb_4.setText(answers.get(3).getLabel());
                        view.lin_img1_jwb_4.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_4.setText("");
                        view.lin_img1_jwb_4.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_4.setText(answers.get(3).getLabel_desc());
                        Picasso.get().load(answers.get(3).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_4);
                    }

                    // The fifth slot, index 4, is reached only when at least five answers exist.
                    if(!questionPresensi.getAnswer().get(4).getLabel_type().equals("image")){
                        view.radio_jwb_5.setText(answers.get(4).getLabel());
                        view.lin_img1_jwb_5.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_5.setText("");
                        view.lin_img1_jwb_5.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_5.setText(answers.get(4).getLabel_desc());
                        Picasso.get().load(answers.get(4).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_5);
                    }
                }else{
                    // With more than five answers, the first five fill the slots and the rest get
                    // no button; with seven answers, indices 5 and 6 cannot be chosen in this row.
                    if(!questionPresensi.getAnswer().get(0).getLabel_type().equals("image")){
                        view.radio_jwb_1.setText(answers.get(0).getLabel());
                        view.lin_img1_jwb_1.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_1.setText("");
                        view.lin_img1_jwb_1.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_1.setText(answers.get(0).getLabel_desc());
                        Picasso.get().load(answers.get(0).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_1);
                    }

                    if(!questionPresensi.getAnswer().get(1).getLabel_type().equals("image")){
                        view.radio_jwb_2.setText(answers.get(1).getLabel());
                        view.lin_img1_jwb_2.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_2.setText("");
                        view.lin_img1_jwb_2.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_2.setText(answers.get(1).getLabel_desc());
                        Picasso.get().load(answers.get(1).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_2);
                    }

                    if(!questionPresensi.getAnswer().get(2).getLabel_type().equals("image")){
                        view.radio_jwb_3.setText(answers.get(2).getLabel());
                        view.lin_img1_jwb_3.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_3.setText("");
                        view.lin_img1_jwb_3.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_3.setText(answers.get(2).getLabel_desc());
                        Picasso.get().load(answers.get(2).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_3);
                    }

                    if(!questionPresensi.getAnswer().get(3).getLabel_type().equals("image")){
                        view.radio_jwb_4.setText(answers.get(3).getLabel());
                        view.lin_img1_jwb_4.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_4.setText("");
                        view.lin_img1_jwb_4.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_4.setText(answers.get(3).getLabel_desc());
                        Picasso.get().load(answers.get(3).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_4);
                    }

                    if(!questionPresensi.getAnswer().get(4).getLabel_type().equals("image")){
                        view.radio_jwb_5.setText(answers.get(4).getLabel());
                        view.lin_img1_jwb_5.setVisibility(View.GONE);
                    }else {
                        view.radio_jwb_5.setText("");
                        view.lin_img1_jwb_5.setVisibility(View.VISIBLE);
                        view.img1_desc_jwb_5.setText(answers.get(4).getLabel_desc());
                        Picasso.get().load(answers.get(4).getLabel())
                                .placeholder(R.drawable.account2)
                                .centerInside()
                                .resize(50, 50)
                                .into(view.img1_jwb_5);
                    }
                }
            }

            // Reads the stored answer id for this question. The length guard yields null when the
            // arrays were sized for fewer questions, which leaves every button unchecked.
            String chosen = position < absenceQrPassword.answer_id.length ? absenceQrPassword.answer_id[position] : null;
            // Check state is set for all five buttons on every bind, so a recycled row never shows
            // the selection of the question it held before. For example, with answer ids a, b and
            // c and stored id b, only button 2 ends up checked.
            view.radio_jwb_1.setChecked(isChosen(chosen, answers, 0));
            view.radio_jwb_2.setChecked(isChosen(chosen, answers, 1));
            view.radio_jwb_3.setChecked(isChosen(chosen, answers, 2));
            view.radio_jwb_4.setChecked(isChosen(chosen, answers, 3));
            view.radio_jwb_5.setChecked(isChosen(chosen, answers, 4));

            // Each listener captures this bind's position and question and stores the question id
            // and the tapped answer's id in the host arrays. It then checks its own button and
            // unchecks the other four, so exactly one shows as selected.
            view.radio_jwb_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both arrays are written at the same index, which keeps question and answer
                    // ids paired per row.
                    absenceQrPassword.question_id[position] = questionPresensi.getId();
                    // get(0) succeeds because button 1 is visible only when the question has at
                    // least one answer, and a hidden button cannot be tapped.
                    absenceQrPassword.answer_id[position] = questionPresensi.getAnswer().get(0).getId();
                    // All five buttons are set by hand rather than relying on the RadioGroup to
                    // clear the others.
                    view.radio_jwb_1.setChecked(true);
                    view.radio_jwb_2.setChecked(false);
                    view.radio_jwb_3.setChecked(false);
                    view.radio_jwb_4.setChecked(false);
                    view.radio_jwb_5.setChecked(false);
                }
            });
            // Same as the first listener, but records answer index 1.
            view.radio_jwb_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    absenceQrPassword.question_id[position] = questionPresensi.getId();
                    absenceQrPassword.answer_id[position] = questionPresensi.getAnswer().get(1).getId();
                    view.radio_jwb_1.setChecked(false);
                    view.radio_jwb_2.setChecked(true);
                    view.radio_jwb_3.setChecked(false);
                    view.radio_jwb_4.setChecked(false);
                    view.radio_jwb_5.setChecked(false);
                }
            });
            // Records answer index 2; the button can be tapped only when at least three answers
            // exist.
            view.radio_jwb_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    absenceQrPassword.question_id[position] = questionPresensi.getId();
                    absenceQrPassword.answer_id[position] = questionPresensi.getAnswer().get(2).getId();
                    view.radio_jwb_1.setChecked(false);
                    view.radio_jwb_2.setChecked(false);
                    view.radio_jwb_3.setChecked(true);
                    view.radio_jwb_4.setChecked(false);
                    view.radio_jwb_5.setChecked(false);
                }
            });
            // Records answer index 3; the button can be tapped only when at least four answers
            // exist.
            view.radio_jwb_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    absenceQrPassword.question_id[position] = questionPresensi.getId();
                    absenceQrPassword.answer_id[position] = questionPresensi.getAnswer().get(3).getId();
                    view.radio_jwb_1.setChecked(false);
                    view.radio_jwb_2.setChecked(false);
                    view.radio_jwb_3.setChecked(false);
                    view.radio_jwb_4.setChecked(true);
                    view.radio_jwb_5.setChecked(false);
                }
            });
            // Records answer index 4, the last slot; answers beyond it have no listener.
            view.radio_jwb_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    absenceQrPassword.question_id[position] = questionPresensi.getId();
                    absenceQrPassword.answer_id[position] = questionPresensi.getAnswer().get(4).getId();
                    view.radio_jwb_1.setChecked(false);
                    view.radio_jwb_2.setChecked(false);
                    view.radio_jwb_3.setChecked(false);
                    view.radio_jwb_4.setChecked(false);
                    view.radio_jwb_5.setChecked(true);
                }
            });
        }
    }

    /**
     * Returns true only when a choice is stored, the slot index exists in answers and that
     * answer's id equals the stored id.
     */
    private boolean isChosen(String chosen, List<QuestionPresensiDetail> answers, int index) {
        // The order of the checks matters: the null check keeps equals from throwing, and the size
        // check keeps get in range, e.g. index 4 with three answers gives false instead of an
        // exception.
        return chosen != null && index < answers.size() && chosen.equals(answers.get(index).getId());
    }

    /**
     * The row count equals the question count, the same number used to size the shared arrays in
     * onCreateViewHolder.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }
}
