/*
 * Wraps each server endpoint in a static method that builds form parameters, sends them through a
 * new WebClient and turns the JSON reply into a callback. The university, active-term, course and
 * student calls each hand their parsed model to a matching DataSaver method along with the client.
 * Their errors end in the client's onDataLoadingFinished with a message and a sub-message. Clients
 * passed as DataSaverClient or AppLastVersionClient are cast to Context to read string resources,
 * so they must be Contexts. Info and poll calls ignore the reply, while presence and comment calls
 * report a message with a success flag.
 */
package ir.mivinor.ostadyar.data;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.activities.AddNewTermActivity;
import ir.mivinor.ostadyar.activities.AppLastVersionClient;
import ir.mivinor.ostadyar.activities.PollActivity;
import ir.mivinor.ostadyar.activities.SyncPresenceActivity;
import ir.mivinor.ostadyar.activities.UpdateTermActivity;
import ir.mivinor.ostadyar.models.AppLastVersion;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Student;
import ir.mivinor.ostadyar.models.Term;
import ir.mivinor.ostadyar.models.University;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebAPI {

    public static int coursesFinishedCounter;
    public static int totalCoursesToLoad;

    public static class AppVersions {
        /**
         * Posts the app's version code to settings/ and gives the client either the parsed
         * AppLastVersion or an error message pair. The cast to Context runs before the request, so
         * a client that is not a Context throws ClassCastException and nothing is sent.
         */
        public static void getAppLastVersionAsync(final int appVersion, final AppLastVersionClient appLastVersionClient) {
            final Context context = (Context) appLastVersionClient;
            // A new WebClient, and with it a new AsyncHttpClient, is created on every call;
            // nothing is shared between requests.
            WebClient webClient = new WebClient();

            RequestParams requestPrams = new RequestParams();
            requestPrams.put("version", appVersion);

            webClient.getData("settings/", requestPrams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // An empty object {} is treated like no answer and goes to the catch,
                        // which reports the first loading-error string with an empty sub-message,
                        // the same as an unparsable reply.
                        if (response == null || response.toString().equals("{}"))
                            throw new Exception();

                        AppLastVersion appLastVersion = AppLastVersion.fromJson(response);
                        if (appLastVersion == null)
                            throw new Exception();

                        appLastVersionClient.onAppLastVersionLoadingFinished(appLastVersion);
                    } catch (Exception ex) {
                        appLastVersionClient.onAppLastVersionLoadingFinished(context.getString(R.string.error_message_in_univ_loading_1), "");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // HTTP or transport failures whose body parses as a JSON object give the
                    // second error string and its sub-message, then the handler's default
                    // onFailure still runs.
                    appLastVersionClient.onAppLastVersionLoadingFinished(context.getString(R.string.error_message_in_univ_loading_2), context.getString(R.string.error_sub_message_in_univ_loading_2));
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    public static class Universities {
        /**
         * Sends the university id, the already hashed username and password, and a version number
         * to univ/. A successful reply goes on to DataSaver.onUniversityLoadingFinished, and an
         * error reply goes straight to the client.
         */
        public static void getUniversityAsync(final DataSaver dataSaver, final String univId, final String hashedUsername, final String hashedPassword, int version, final DataSaverClient dataSaverClient) throws Exception {
            final Context context = (Context) dataSaverClient;
            WebClient webClient = new WebClient();

            RequestParams requestPrams = new RequestParams();
            requestPrams.put("univId", univId);
            requestPrams.put("username", hashedUsername);
            requestPrams.put("password", hashedPassword);
            requestPrams.put("version", version);

            webClient.getData("univ/", requestPrams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response != null && !response.toString().equals("{}")) {
                            University university = University.fromJson(response);
                            if (university == null)
                                throw new Exception();

                            // A university id of -1 means the server sent an error message in the name field
                            int actionResult = Integer.valueOf(university.getUnivId());
                            // Integer.valueOf throws NumberFormatException for a non-numeric id,
                            // which the catch reports as the first error string. Example: id "-1"
                            // with name "Wrong password" shows "Wrong password" as the message
                            // with an empty sub-message, while id "12" takes the else branch.
                            if (actionResult == -1) {
                                String message = university.getName();
                                dataSaverClient.onDataLoadingFinished(message, "");
                            } else {
                                // The hashed credentials are stored on the model because the
                                // course, student, info, poll and comment requests read them back
                                // through getUsername and getPassword.
                                university.setUsername(hashedUsername);
                                university.setPassword(hashedPassword);
                                dataSaver.onUniversityLoadingFinished(university, dataSaverClient);
                            }
                        } else {
                            // An empty reply is the only case here with a blank message and only a
                            // sub-message (the first sub-message string), the reverse of the catch
                            // below.
                            dataSaverClient.onDataLoadingFinished("", context.getString(R.string.error_sub_message_in_univ_loading_1));
                        }
                    } catch (Exception ex) {
                        dataSaverClient.onDataLoadingFinished(context.getString(R.string.error_message_in_univ_loading_1), "");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dataSaverClient.onDataLoadingFinished(context.getString(R.string.error_message_in_univ_loading_2), context.getString(R.string.error_sub_message_in_univ_loading_2));
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    public static class Terms {
        /**
         * Fetches the active term for a university id and returns it straight to the calling
         * activity instead of to a DataSaver.
         */
        public static void getActiveTermNumberAsync(DataSaver dataSaver, String univId, final DataSaverClient dataSaverClient) {
            final Context context = (Context) dataSaverClient;
            WebClient webClient = new WebClient();
            RequestParams requestPrams = new RequestParams();

            requestPrams.put("univId", univId);
            webClient.getData("term/", requestPrams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response == null || response.toString().equals("{}"))
                            throw new Exception();

                        Term term = Term.fromJson(response);
                        // Only AddNewTermActivity and UpdateTermActivity have a term callback, so
                        // for any other client type a parsed term produces no callback at all. A
                        // null parse result is reported with the second error string and the third
                        // one as sub-message, apart from the thrown cases that reach the catch.
                        if (term != null) {
                            if (dataSaverClient instanceof AddNewTermActivity)
                                ((AddNewTermActivity) dataSaverClient).onActiveTermNumberLoadingFinished(term);
                            else if (dataSaverClient instanceof UpdateTermActivity)
                                ((UpdateTermActivity) dataSaverClient).onActiveTermNumberLoadingFinished(term);
                        } else
                            dataSaverClient.onDataLoadingFinished(context.getString(R.string.error_message_in_univ_loading_2), context.getString(R.string.error_message_in_univ_loading_3));
                    } catch (Exception ex) {
                        dataSaverClient.onDataLoadingFinished(context.getString(R.string.error_message_in_univ_loading_1), "");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dataSaverClient.onDataLoadingFinished(context.getString(R.string.error_message_in_univ_loading_2), context.getString(R.string.error_sub_message_in_univ_loading_2));
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }

        /**
         * Package-private: queries the same term/ endpoint as getActiveTermNumberAsync but
         * forwards the term, with the university it belongs to, to
         * DataSaver.onActiveTermLoadingFinished.
         */
        static void getActiveTermAsync(final DataSaver dataSaver, final University university, final DataSaverClient dataSaverClient) {
            final Context context = (Context) dataSaverClient;
            WebClient webClient = new WebClient();

            RequestParams requestPrams = new RequestParams();
            requestPrams.put("univId", university.getUnivId());

            webClient.getData("term/", requestPrams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response == null || response.toString().equals("{}"))
                            throw new Exception();

                        Term term = Term.fromJson(response);
                        // A null term is turned into an exception so that it shares the catch's
                        // error message with an empty or unparsable reply.
                        if (term == null)
                            throw new Exception();

                        dataSaver.onActiveTermLoadingFinished(term, university, dataSaverClient);
                    } catch (Exception ex) {
                        dataSaverClient.onDataLoadingFinished(context.getString(R.string.error_message_in_univ_loading_1), "");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dataSaverClient.onDataLoadingFinished(context.getString(R.string.error_message_in_univ_loading_2), context.getString(R.string.error_sub_message_in_univ_loading_2));
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    static class Courses {
        /**
         * Requests the courses of one term for the professor id held on the university,
         * authenticating with the hashed credentials stored on that same University object.
         */
        static void getCoursesAsync(final DataSaver dataSaver, final University university, final String termId, final DataSaverClient dataSaverClient) {
            final Context context = (Context) dataSaverClient;
            WebClient webClient = new WebClient();

            RequestParams requestPrams = new RequestParams();
            requestPrams.put("termId", termId);
            requestPrams.put("profId", university.getProfId());
            requestPrams.put("username", university.getUsername());
            requestPrams.put("password", university.getPassword());

            webClient.getData("course/", requestPrams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    try {
                        // Course and student endpoints answer with a JSON array, so this handler
                        // overrides the JSONArray form of onSuccess. An empty array [] counts as a
                        // failure.
                        if (response == null || response.toString().equals("[]"))
                            throw new Exception();

                        // Entries that do not parse are skipped, so a list of them alone is
                        // refused like an empty one.
                        ArrayList<Course> courses = Course.fromJson(response);
                        if (courses != null && !courses.isEmpty())
                            dataSaver.onCoursesLoadingFinished(courses, university, dataSaverClient);
                        else
                            throw new Exception();
                    } catch (Exception ex) {
                        // Every parse or validation failure, including a JSONException thrown
                        // inside Course.fromJson, ends in the first error string with an empty
                        // sub-message.
                        dataSaverClient.onDataLoadingFinished(context.getString(R.string.error_message_in_univ_loading_1), "");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dataSaverClient.onDataLoadingFinished(context.getString(R.string.error_message_in_univ_loading_2), context.getString(R.string.error_sub_message_in_univ_loading_2));
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    static class Students {
        /**
         * Requests the students of one course with the professor id and hashed credentials held on
         * the university. The parsed list goes to the DataSaver together with courseId, not the
         * university.
         */
        static void getStudentsAsync(final DataSaver dataSaver, final University university, final String courseId, final DataSaverClient dataSaverClient) {
            final Context context = (Context) dataSaverClient;
            WebClient webClient = new WebClient();

            RequestParams requestPrams = new RequestParams();
            requestPrams.put("courseId", courseId);
            requestPrams.put("profId", university.getProfId());
            requestPrams.put("username", university.getUsername());
            requestPrams.put("password", university.getPassword());

            webClient.getData("student/", requestPrams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    try {
                        if (response == null || response.toString().equals("[]"))
                            throw new Exception();

                        ArrayList<Student> students = Student.fromJson(response);
                        // Only a null list is refused here. Unlike courses, an empty list returned
                        // by Student.fromJson would still reach onStudentsLoadingFinished.
                        if (students != null) {
                            dataSaver.onStudentsLoadingFinished(students, courseId, dataSaverClient);
                        } else
                            throw new Exception();
                    } catch (Exception ex) {
                        dataSaverClient.onDataLoadingFinished(context.getString(R.string.error_message_in_univ_loading_1), "");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    dataSaverClient.onDataLoadingFinished(context.getString(R.string.error_message_in_univ_loading_2), context.getString(R.string.error_sub_message_in_univ_loading_2));
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    public static class Infos {
        /**
         * Posts an event of the given type with the app version, university and professor ids and
         * credentials to info/. The empty onSuccess and the default failure handling mean the
         * caller never learns the outcome.
         */
        public static void postInfoAsync(University university, String action, String appVersion) {
            WebClient webClient = new WebClient();

            RequestParams requestPrams = new RequestParams();
            requestPrams.put("univId", university.getUnivId());
            requestPrams.put("profId", university.getProfId());
            requestPrams.put("appVersion", appVersion);
            requestPrams.put("type", action);
            requestPrams.put("username", university.getUsername());
            requestPrams.put("password", university.getPassword());

            webClient.getData("info/", requestPrams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                }
            });
        }
    }

    public static class Polls {
        /**
         * Sends a score with the app and Android versions and credentials to poll/, with no report
         * of the outcome back to the caller.
         */
        public static void postPollAsync(University university, String appVersion, String androidVersion, int score, final PollActivity pollActivity) {
            WebClient webClient = new WebClient();

            RequestParams requestPrams = new RequestParams();
            requestPrams.put("univId", university.getUnivId());
            requestPrams.put("appVersion", appVersion);
            requestPrams.put("androidVersion", androidVersion);
            requestPrams.put("score", score);
            requestPrams.put("username", university.getUsername());
            requestPrams.put("password", university.getPassword());

            webClient.getData("poll/", requestPrams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                }
            });
        }
    }

    public static class Presences {
        /**
         * Sends data unchanged as a JSON request body to presence/ and reports a message plus a
         * success flag to the activity. Exceptions thrown while building the body in postArrayData
         * propagate to the caller before any request is made.
         */
        public static void postPresencesAsync(final SyncPresenceActivity syncPresenceActivity, String data) throws Exception {
            WebClient webClient = new WebClient();

            webClient.postArrayData(syncPresenceActivity, "presence/", data, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response != null && !response.toString().equals("{}")) {
                            // getBoolean throws if "result" is missing or not a boolean. That
                            // case, like an explicit false or an empty answer, ends in the
                            // failure message.
                            if (response.getBoolean("result"))
                                syncPresenceActivity.onDataSyncFinished(syncPresenceActivity.getString(R.string.success_message_sync), true);
                            else
                                throw new Exception();
                        } else
                            throw new Exception();
                    } catch (Exception ex) {
                        syncPresenceActivity.onDataSyncFinished(syncPresenceActivity.getString(R.string.error_message_failure_in_sync), false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Here the default handling runs before the activity callback, the reverse of
                    // the other handlers. Both failure paths show the same sync-failure string.
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    syncPresenceActivity.onDataSyncFinished(syncPresenceActivity.getString(R.string.error_message_failure_in_sync), false);
                }
            });
        }
    }

    public static class Comments {
        /**
         * Posts a free-text message with the app and Android versions and credentials to comment/,
         * then reports a message and success flag to the poll activity.
         */
        public static void postCommentAsync(University university, String appVersion, String androidVersion, String message, final PollActivity pollActivity) {
            WebClient webClient = new WebClient();

            RequestParams requestPrams = new RequestParams();
            requestPrams.put("univId", university.getUnivId());
            requestPrams.put("appVersion", appVersion);
            requestPrams.put("androidVersion", androidVersion);
            requestPrams.put("message", message);
            requestPrams.put("username", university.getUsername());
            requestPrams.put("password", university.getPassword());

            webClient.getData("comment/", requestPrams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response != null && !response.toString().equals("{}")) {
                            // As with presences, a missing or non-boolean result throws and is
                            // reported with the first comment error string. Only the transport
                            // failure below uses the second.
                            if (response.getBoolean("result"))
                                pollActivity.onDataLoadingFinished(pollActivity.getString(R.string.message_comment_posted), true);
                            else
                                throw new Exception();
                        } else
                            throw new Exception();
                    } catch (Exception ex) {
                        pollActivity.onDataLoadingFinished(pollActivity.getString(R.string.error_message_in_comment_posting_1), false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    pollActivity.onDataLoadingFinished(pollActivity.getString(R.string.error_message_in_comment_posting_2), false);
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }
}
