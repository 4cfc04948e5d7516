/*
 * Shows one tab of lessons from the hosting LessonActivity, chosen by the fragment's "id"
 * argument. Tab 0 lists lessons whose first permission number is not 7, 135 or 4 and whose creator
 * is not the user; tab 1 lists the rest, flagged as previews. filterOutPreView refills a private
 * list that MPAdapter reads directly, and a tap opens LessonSubActivity for that lesson and logs
 * an analytics event. A pull-to-refresh empties the lists of every fragment in the activity and
 * leaves reloading to the activity. The host must be a LessonActivity, since lessons, puid,
 * fragments, listView and headerTextView are all reached by casting getActivity().
 */
package com.telvivan.wizlearnapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.Lessons;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.telvivan.wizlearnapp_nuhs.R;

import java.util.ArrayList;
import java.util.List;

public class MPFragment extends Fragment implements NiuListView.IXListViewListener {
    protected NiuListView listView;
    protected ProgressBar loadingBar;
    protected MPAdapter adapter;
    private List<Lesson> lessons;
    /**
     * Tab selector taken from the arguments, 0 when none were given; any value other than 0 or 1
     * leaves the list empty.
     */
    private int id = 0;
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        id = bundle == null ? 0 : bundle.getInt("id");
        lessons = new ArrayList<Lesson>();
    }

    protected void filterOutPreView() {
        // refilled from the activity's lessons each time, never appended to
        lessons.clear();
        // lessons without permission 7, 135 or 4 that the user did not create
        if (id == 0) {
            // A detached fragment returns here before the loading bar is hidden, so the bar stays
            // visible.
            if (getActivity() == null) {
                return;
            }
            for (Lesson lesson : ((LessonActivity) getActivity()).lessons) {
                // Only the first permission entry is checked, and the creator match ignores case.
                if (lesson.getPermissions().get(0).getPermissionNum() == 7
                        || lesson.getPermissions().get(0).getPermissionNum() == 135
                        || lesson.getPermissions().get(0).getPermissionNum() == 4
                        || ((LessonActivity) getActivity()).puid.equalsIgnoreCase(lesson.getCreatorPUID())) {
                    continue;
                }
                lessons.add(lesson);
            }
        } // preview view
        else if (id == 1) {
            if (getActivity() == null) {
                return;
            }
            for (Lesson lesson : ((LessonActivity) getActivity()).lessons) {
                if (lesson.getPermissions().get(0).getPermissionNum() == 7
                        || lesson.getPermissions().get(0).getPermissionNum() == 135
                        || lesson.getPermissions().get(0).getPermissionNum() == 4
                        || ((LessonActivity) getActivity()).puid.equalsIgnoreCase(lesson.getCreatorPUID())) {
                    // setPreview changes the Lesson object shared with the activity's list, not a
                    // copy.
                    lesson.setPreview(true);
                    lessons.add(lesson);
                }
            }
        }

        // Needs onCreateView to have run first, since loadingBar is set there.
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.mp_fragment, container, false);

        // Kept for MPAdapter.getView, which inflates its rows with it.
        this.inflater = inflater;
        listView = (NiuListView) rootView.findViewById(R.id.mp_fragment_lisview);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_mp_fragment_bar);
        loadingBar.setVisibility(View.VISIBLE);

        // While the shared Lessons instance is refreshing, the list stays empty and the loading
        // bar stays visible until filterOutPreView runs again.
        if (!Lessons.getInstance(getActivity()).isRefreshing) {
            filterOutPreView();
        }
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // The adapter keeps no copy and reads lessons on every call, so a refilled list shows
        // after notifyDataSetChanged.
        adapter = new MPAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                Intent iLesson = new Intent();
                iLesson.setClass(getActivity(), LessonSubActivity.class);
                // position is offset by the list header
                iLesson.putExtra("lesson", lessons.get(arg2 - 1));
                iLesson.putExtra("is_mp", true);
                iLesson.putExtra("header_title", ((LessonActivity) getActivity()).headerTextView.getText().toString());
                getActivity().startActivity(iLesson);

                Bundle b = new Bundle();
                b.putString("cate_id", "Native View");
                b.putString("act_id", "Open Mobile Project");
                b.putString("lbl_id", "Mobile Project View");
                // Logs the open under the "Mobile Project" module with a category, action and
                // label.
                Tracking.getInstance().sendModuleByGoogleAnalysis(getActivity(), "Mobile Project", b);
            }
        });

        return rootView;
    }

    class MPAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return lessons.size();
        }

        @Override
        public Object getItem(int index) {
            return lessons.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        /**
         * Caches a row's views in its tag, so getView looks them up only when a row is first
         * inflated.
         */
        class ViewHolder {
            private TextView titleTextView;
            private TextView creatorTextView;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup viewgroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.mobile_pro_item_layout, null);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.mobile_pro_title);
                holder.creatorTextView = (TextView) convertView.findViewById(R.id.mobile_pro_creator);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleTextView.setText(lessons.get(index).getTitle());
            holder.creatorTextView.setText(lessons.get(index).getCreatorName());
            return convertView;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh goes ahead only when the activity's own list allows pull-refresh; otherwise
        // pull-refresh on this list is switched off.
        if (getActivity() != null && ((LessonActivity) getActivity()).listView.ismEnablePullRefresh()) {
            loadingBar.setVisibility(View.VISIBLE);
            for (Fragment fragment : ((LessonActivity) getActivity()).fragments) {
                // Every fragment in the activity is cast to MPFragment and emptied, so all tabs
                // clear together before the activity reloads.
                List<Lesson> list = ((MPFragment) fragment).lessons;
                if (list != null) {
                    list.clear();
                    ((MPFragment) fragment).adapter.notifyDataSetChanged();
                }
            }
            ((LessonActivity) getActivity()).onRefresh();

        } else {
            listView.setPullRefreshEnable(false);
        }
    }

    @Override
    public void onLoadMore() {

    }

}
