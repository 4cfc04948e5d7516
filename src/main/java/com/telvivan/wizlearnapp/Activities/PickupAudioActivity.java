/*
 * Lets the user pick a file from the asknlearn/Audio folder on external storage and returns its
 * name to the caller. getAudioFiles collects the names of plain files, and FileAdapter shows each
 * name with a creation time parsed from it. A tap returns the chosen name as the "filename" extra
 * with RESULT_OK. With no folder or no files a toast is shown and the list stays empty, and the
 * back button closes the screen without setting a result.
 */
package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PickupAudioActivity extends Activity implements View.OnClickListener {

    private Button backBtn;
    private ListView listView;
    /**
     * Null when the folder does not exist, and empty when it exists but holds no files.
     */
    private List<String> fileNames;
    private LayoutInflater inflater;
    private FileAdapter adapter;
    private String audioDirPath = Environment.getExternalStorageDirectory().getAbsoluteFile()
            + File.separator + "asknlearn" + File.separator + "Audio";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_pickup_layout);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        backBtn = (Button) findViewById(R.id.au_pick_back_btn);
        backBtn.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.au_pick_listview);
        getAudioFiles();
        // Covers both a missing folder, where the list is null, and an empty one.
        if (null != fileNames && !fileNames.isEmpty()) {
            adapter = new FileAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Intent intent = new Intent();
                    // Only the file name is returned, not the full path.
                    intent.putExtra("filename", fileNames.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        } else {
            Toast.makeText(this, "There is no file.", Toast.LENGTH_LONG).show();
        }
    }

    private void getAudioFiles() {
        File file = new File(audioDirPath);
        if (!file.exists())
            return;
        fileNames = new ArrayList<String>();
        // listFiles gives null when the path is not a readable directory, which leaves the list
        // empty.
        File[] nodes = file.listFiles();
        if (nodes == null)
            return;
        for (File node : nodes) {
            // Subfolders are skipped, and no sorting is applied, so the order is whatever
            // listFiles returns.
            if (!node.isDirectory()) {
                fileNames.add(node.getName());
            }
        }
    }

    class FileAdapter extends BaseAdapter {

        class ViewHolder {
            TextView fileNameTV;
            TextView createdTV;
        }

        @Override
        public int getCount() {
            return fileNames.size();
        }

        @Override
        public Object getItem(int position) {
            return fileNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.audio_pickup_lv_item, null);
                holder.fileNameTV = (TextView) convertView.findViewById(R.id.audio_name_tv);
                holder.createdTV = (TextView) convertView.findViewById(R.id.au_created_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.fileNameTV.setText(fileNames.get(position));
            // the creation timestamp, when there is one, is the digits after the first underscore
            String[] parts = fileNames.get(position).split("_");
            // Example: "a_1500_b.3gp" splits into "a", "1500" and "b.3gp", giving new Date(1500),
            // which is milliseconds after the epoch. "a_1500.3gp" gives "1500.3gp", which fails
            // the digits check and leaves the field blank.
            if (parts.length > 1 && parts[1].matches("[0-9]+")) {
                holder.createdTV.setText("Created on " + Utils.DateConvertor(new Date(Long.parseLong(parts[1]))));
            } else {
                // Clearing matters because a recycled row may still show the previous file's date.
                holder.createdTV.setText("");
            }
            return convertView;
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.au_pick_back_btn)
            finish();
    }
}
