/*
 * Shows a bottom sheet for reporting a problem with one chapter of a comic, named by the "comic"
 * and "chapter" strings in the fragment arguments. onCreateView checks both arguments, fills the
 * heading with "comic - chapter", and wires up the send button. A click checks the feedback text,
 * disables the button and enqueues sendReportChapter with the device name, the Android release,
 * both names and the text. The callback closes the sheet on success, or shows a failure toast and
 * re-enables the button; an exception while sending closes the sheet.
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

public class ComicReportBottomSheetFragment extends BottomSheetDialogFragment {

    public ComicReportBottomSheetFragment() {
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
        View v = inflater.inflate(R.layout.bottom_sheet_report_comic, container, false);

        final FancyButton fancyButtonSend = v.findViewById(R.id.send_report);
        // The arguments are read again inside the click listener, so the bundle is held in a final
        // local that the listener can capture.
        final Bundle appBundle = getArguments();
        // If either name is missing, the sheet is dismissed and the inflated view is returned
        // before any listener is attached, so the send button does nothing.
        if (appBundle.getString("comic") == null || appBundle.getString("chapter") == null) {
            ComicReportBottomSheetFragment.this.dismiss();
            return v;
        }

        // For comic "A" and chapter "5", this builds "A - 5", which is then formatted into the
        // chapter_report_tell_us string.
        StringBuilder comicName = new StringBuilder(appBundle.getString("comic"))
                .append(" - ")
                .append(appBundle.getString("chapter"));

        final EditText etFeedback = v.findViewById(R.id.feedback_chapter);
        TextView txtReportChapter = v.findViewById(R.id.txt_report_chapter);
        txtReportChapter.setText(String.format(getString(R.string.chapter_report_tell_us), comicName.toString()));

        fancyButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // Empty feedback only shows a toast; the request is never built.
                    if (etFeedback.getText().toString().equals(""))
                        Toast.makeText(v.getContext(), getString(R.string.feedback_required), Toast.LENGTH_SHORT).show();
                    else {
                        // Kept disabled until onFailure re-enables it, so repeated taps cannot
                        // send the same report twice while a request is pending.
                        fancyButtonSend.setEnabled(false);

                        Client.getClientService(v.getContext())
                                .sendReportChapter(Build.DEVICE, Build.VERSION.RELEASE, appBundle.getString("comic"), appBundle.getString("chapter"), etFeedback.getText().toString())
                                .enqueue(new Callback<ReportStatus>() {
                                    @Override
                                    public void onResponse(Call<ReportStatus> call, Response<ReportStatus> response) {
                                        // Only status 200 with the server's success flag counts as
                                        // sent. The strings come from the view's context, as the
                                        // sheet may be closed by now.
                                        if (response.code() == 200 && response.body().getSuccess()) {
                                            ComicReportBottomSheetFragment.this.dismiss();

                                            Toast.makeText(v.getContext(), v.getContext().getString(R.string.feedback_success), Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A non-200 code or a false success flag goes through
                                            // the same path as a network failure, with a null
                                            // throwable.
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
                    // Any exception while sending closes the sheet without telling the user why.
                    ComicReportBottomSheetFragment.this.dismiss();
                }
            }
        });
        return v;
    }
}
