/*
 * Shows a bottom sheet where the user types feedback about the app and sends it, with the device
 * name and Android release, through the client service's sendReportApp call. The click listener
 * checks the text, disables the send button and enqueues the request. The callback then either
 * dismisses the sheet with a success toast, or shows a failure toast and re-enables the button so
 * the user can retry. Any exception thrown while building or enqueueing the request closes the
 * sheet.
 */
package kc.app.reader.fragments.report;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import kc.app.reader.R;
import kc.app.reader.net.Client;
import kc.app.reader.net.models.ReportStatus;

import mehdi.sakout.fancybuttons.FancyButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppReportBottomSheetFragment extends BottomSheetDialogFragment {

    public AppReportBottomSheetFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.bottom_sheet_report_app, container, false);

        // The button and field are final so the anonymous listener and callback below can reach
        // them.
        final FancyButton fancyButtonSend = v.findViewById(R.id.send_report);
        final EditText etFeedback = v.findViewById(R.id.feedback_chapter);
        TextView txtReportChapter = v.findViewById(R.id.txt_report_chapter);

        fancyButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // Empty text stops here with a toast and nothing is sent; text made only of
                    // spaces is not empty and is sent as typed.
                    if (etFeedback.getText().toString().equals("")) {
                        Toast.makeText(v.getContext(), getString(R.string.feedback_required), Toast.LENGTH_SHORT).show();
                    } else {
                        // Disabling before the request keeps repeated taps from enqueueing
                        // duplicate reports while one is in flight; only onFailure turns the
                        // button back on.
                        fancyButtonSend.setEnabled(false);

                        // enqueue runs the call asynchronously, and Retrofit on Android delivers
                        // onResponse and onFailure on the main thread, so the callbacks may touch
                        // views and show toasts.
                        Client.getClientService(v.getContext())
                                .sendReportApp(Build.DEVICE, Build.VERSION.RELEASE, etFeedback.getText().toString())
                                .enqueue(new Callback<ReportStatus>() {
                                    @Override
                                    public void onResponse(Call<ReportStatus> call, Response<ReportStatus> response) {
                                        // Only status 200 with the server's success flag counts as
                                        // sent; anything else is a failure. The strings come from
                                        // the view's context, as the sheet may be closed by now.
                                        if (response.code() == 200 && response.body().getSuccess()) {
                                            AppReportBottomSheetFragment.this.dismiss();
                                            Toast.makeText(v.getContext(), v.getContext().getString(R.string.feedback_success), Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A rejected response reuses the failure path with a
                                            // null throwable, so onFailure must not rely on its
                                            // Throwable argument.
                                            onFailure(call, null);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ReportStatus> call, Throwable t) {
                                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.feedback_failed), Toast.LENGTH_SHORT).show();
                                        fancyButtonSend.setEnabled(true);
                                    }
                                });
                    }
                } catch (Exception ex) {
                    // Any exception here, such as one from setting up the client service, closes
                    // the sheet without a message to the user.
                    AppReportBottomSheetFragment.this.dismiss();
                }
            }
        });
        return v;
    }
}
