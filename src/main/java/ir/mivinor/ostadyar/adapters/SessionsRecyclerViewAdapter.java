/*
 * Lists a course's sessions as numbered rows showing each session's date, with buttons to edit or
 * delete it. Edit opens the roll-call editor with the session id and its 1-based number. Delete
 * first asks for confirmation in a right-to-left dialog. It then removes the session and its
 * roll-call records inside one database transaction and drops the session from the shared list so
 * the rows redraw.
 */
package ir.mivinor.ostadyar.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.activities.EditRollCallActivity;
import ir.mivinor.ostadyar.activities.SessionsActivity;
import ir.mivinor.ostadyar.models.RollCall;
import ir.mivinor.ostadyar.models.Session;

import java.util.List;
import java.util.Locale;

public class SessionsRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Stored by reference from the constructor; deletions remove entries from it directly.
     */
    private List<Session> sessions;
    /**
     * Taken from the parent in onCreateViewHolder and used by every bind and listener afterward.
     */
    private Context context;
    /**
     * Only the first bind failure triggers a toast; later ones are just counted.
     */
    private int errorsCount = 0;

    public SessionsRecyclerViewAdapter(List<Session> sessions) {
        this.sessions = sessions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.listview_session, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (sessions != null) {
            return sessions.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            // Non-recyclable holders keep the listeners built for their own session.
            holder.setIsRecyclable(false);
            final Session session = sessions.get(position);
            // Captured for the listeners, where both the edit intent and the roll-call delete
            // filter use this id.
            final long sessionId = session.getId();
            // The label fills session_date_title with the 1-based position and this date, so the
            // third row is numbered 3.
            final String sessionDate = session.getSessionDate();

            ((ViewHolder) holder).sessionDateAndNumberTextView.setText(
                    String.format(new Locale("fa"),
                            context.getString(R.string.session_date_title), position + 1, sessionDate));

            ((ViewHolder) holder).editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, EditRollCallActivity.class);
                        intent.putExtra("sessionId", sessionId);
                        // The number is the holder's position at click time plus one, matching the
                        // label's numbering.
                        intent.putExtra("sessionNumber", holder.getAdapterPosition() + 1);

                        context.startActivity(intent);
                    } catch (Exception exception) {
                        Toast.makeText(context, context.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                    }
                }
            });

            ((ViewHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                        // The cast requires SessionsActivity as host; any other host throws, and
                        // the outer catch shows a toast.
                        LayoutInflater inflater = ((SessionsActivity) context).getLayoutInflater();
                        // Inflated without a parent because the builder takes it as the dialog's
                        // whole content view.
                        View dialogView = inflater.inflate(R.layout.dialog_confirm, null);

                        ((TextView) dialogView.findViewById(R.id.textview_confirm_message)).setText(String.format(new Locale("fa"),
                                context.getString(R.string.dialog_message_session_delete_conformed), sessionDate));

                        // Forces right-to-left layout for the dialog content whatever the device
                        // direction.
                        ViewCompat.setLayoutDirection(dialogView, ViewCompat.LAYOUT_DIRECTION_RTL);
                        dialogBuilder.setView(dialogView);

                        final AlertDialog alertDialog = dialogBuilder.create();
                        // The ok and cancel listeners are attached to the dialog's own view after
                        // showing, and each closes alertDialog.
                        alertDialog.show();

                        dialogView.findViewById(R.id.button_dialog_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Groups the session delete and its roll-call delete in one
                                // transaction together with the list update.
                                SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                                    @Override
                                    public void manipulateInTransaction() {

                                        try {
                                            session.delete();
                                            // Roll calls are matched on their session_id column
                                            // against this session's id.
                                            RollCall.deleteAll(RollCall.class, "session_id = ?", String.valueOf(sessionId));
                                            // The list changes and the rows redraw only after both
                                            // deletes have run without throwing; the dialog closes
                                            // last.
                                            sessions.remove(session);
                                            notifyDataSetChanged();
                                            alertDialog.dismiss();
                                        } catch (Exception exception) {
                                            Toast.makeText(context,
                                                    context.getString(R.string.error_message_failure_in_general),
                                                    Toast.LENGTH_LONG).show();
                                            // Rethrowing after the toast passes the failure on to
                                            // the transaction helper instead of ending the
                                            // callback normally.
                                            throw exception;
                                        }

                                    }
                                });
                            }
                        });

                        dialogView.findViewById(R.id.button_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel only closes the dialog; nothing is deleted.
                                alertDialog.dismiss();
                            }
                        });
                    } catch (Exception ex) {
                        Toast.makeText(context, context.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (Exception exception) {
            // Only the first failure shows a toast; context is already set because
            // onCreateViewHolder runs before any bind.
            if (errorsCount == 0) {
                Toast.makeText(context,
                        context.getString(R.string.error_message_failure_in_activity_on_create),
                        Toast.LENGTH_LONG).show();
            }
            errorsCount++;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView sessionDateAndNumberTextView;
        ImageButton editButton;
        ImageButton deleteButton;

        ViewHolder(View view) {
            super(view);

            sessionDateAndNumberTextView = view.findViewById(R.id.textview_session_date_and_number);
            editButton = view.findViewById(R.id.button_edit);
            deleteButton = view.findViewById(R.id.button_delete);
        }
    }
}
