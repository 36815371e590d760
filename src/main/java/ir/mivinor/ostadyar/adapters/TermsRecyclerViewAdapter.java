/*
 * Shows the list of terms as numbered rows and lets the user pick one as the app's current term.
 * onCreateViewHolder inflates a row and also captures the Context and a Settings object that
 * onBindViewHolder and the row click listener later use, so binding depends on creation having run
 * first. Each bound row shows its 1-based number, term code, optional last-update date and a
 * coloured circle. A click saves the term code as the current term and restarts the app through
 * RestartActivity.
 */
package ir.mivinor.ostadyar.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.activities.RestartActivity;
import ir.mivinor.ostadyar.models.Term;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.others.Utility;

import java.util.List;
import java.util.Locale;

/**
 * The adapter is declared without a type argument, so onBindViewHolder receives a plain
 * RecyclerView.ViewHolder and must cast it to the inner ViewHolder for each field access.
 */
public class TermsRecyclerViewAdapter extends RecyclerView.Adapter {

    //region Create View Holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views are looked up once when a row is inflated and reused on every bind of that holder.
         */
        TextView termIdTextView, termCodeTextView, lastUpdateTextView;
        ImageView termsImageView;
        RelativeLayout termsRelativeLayout;

        ViewHolder(View itemView) {

            super(itemView);

            termCodeTextView = (TextView) itemView.findViewById(R.id.textview_term_code);
            termIdTextView = (TextView) itemView.findViewById(R.id.textview_term_id);
            lastUpdateTextView = (TextView) itemView.findViewById(R.id.textview_last_update);
            termsImageView = (ImageView) itemView.findViewById(R.id.imageview_terms);
            termsRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativelayout_terms);
        }
    }
    //endregion

    private List<Term> terms;
    /**
     * Both fields are overwritten on each onCreateViewHolder call and are null until the first row
     * is created.
     */
    private Context context;
    private Settings settings;

    /**
     * Counts the binds that threw, so only the first failure shows a toast.
     */
    private int errorsCount = 0;

    public TermsRecyclerViewAdapter(List<Term> terms) {

        this.terms = terms;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view;

        context = viewGroup.getContext();

        // A new Settings is built for every created holder, and the click listeners read the most
        // recent one.
        settings = new Settings(context);

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        view  = LayoutInflater.from(context).inflate(R.layout.listview_term, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than throwing.
        return terms != null ? terms.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            // A holder that cannot be recycled is never reused for another row, so text such as
            // the last-update date, which is set only when present, cannot carry over from a
            // previous term.
            holder.setIsRecyclable(false);

            // getAdapterPosition() is read instead of the position argument, and the row number on
            // the next line is derived from the same value.
            final Term term = terms.get(holder.getAdapterPosition());
            final int termCode = term.getCode();
            // Row numbers are 1-based, so position 0 shows as 1.
            int termNumber = holder.getAdapterPosition() + 1;

            ((ViewHolder)holder).termIdTextView.setText(String.format(new Locale("fa"), "%d", termNumber));
            ((ViewHolder)holder).termCodeTextView.setText(String.format(new Locale("fa"),"ترم %d", termCode));

            // When the date is null the view keeps whatever text the layout gives it.
            if (term.getLastUpdateDate() != null)
                ((ViewHolder)holder).lastUpdateTextView.setText(String.format(new Locale("fa"), "به روز شده در %s", Utility.formatInternalNumbers(term.getLastUpdateDate())));

            // The row number picks the circle colour in a cycle: position 8 gives termNumber 9 and
            // 9 % 7 = 2, so color_circle_2 is used. Multiples of 7 give 0, which no case handles,
            // so no image is set here.
            switch (termNumber % 7){

                case 1:
                    ((ViewHolder)holder).termsImageView.setImageResource(R.drawable.color_circle_1);
                    break;
                case 2:
                    ((ViewHolder)holder).termsImageView.setImageResource(R.drawable.color_circle_2);
                    break;
                case 3:
                    ((ViewHolder)holder).termsImageView.setImageResource(R.drawable.color_circle_3);
                    break;
                case 4:
                    ((ViewHolder)holder).termsImageView.setImageResource(R.drawable.color_circle_4);
                    break;
                case 5:
                    ((ViewHolder)holder).termsImageView.setImageResource(R.drawable.color_circle_5);
                    break;
                case 6:
                    ((ViewHolder)holder).termsImageView.setImageResource(R.drawable.color_circle_6);
                    break;
            }

            ((ViewHolder)holder).termsRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // The code is stored as a string. termCode is captured as a final local so
                        // the anonymous listener can read it after binding returns.
                        settings.setCurrentTerm(String.valueOf(termCode));

                        Intent intent = new Intent(context, RestartActivity.class);
                        intent.putExtra("message", "ترم جاری نرم افزار به ترم مورد نظر تغییر یافت.");
                        // CLEAR_TASK takes effect only together with NEW_TASK. The pair removes
                        // the existing activity stack so the app restarts with the new term.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);

                    }catch (Exception e){

                        Toast.makeText(context, context.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                    }
                }
            });

        }catch (Exception e){

            // show the error only once, not for every bound row
            if (errorsCount == 0)
                Toast.makeText(context, context.getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();

            errorsCount++;
        }
    }
}
