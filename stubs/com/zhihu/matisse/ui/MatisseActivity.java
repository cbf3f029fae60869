/*
 * Stand-in for the Matisse image picker (com.zhihu.matisse, not served): a plain list of the
 * pictures in the app's external Pictures folder, of which up to EXTRA_MAX_SELECTABLE can be
 * ticked; "完成" hands back their paths under EXTRA_RESULT_SELECTION_PATH, as Matisse does.
 */
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MatisseActivity extends Activity {

    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_MAX_SELECTABLE = "max_selectable";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The limit is read from an intent extra and defaults to 1; Matisse itself takes it from
        // the selection spec set by maxSelectable.
        final int max = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        // This stub lists only the app's own external Pictures files, as text rows sorted by path;
        // Matisse loads device media through MediaStore into a thumbnail grid.
        File[] files = getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        final ArrayList<String> paths = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            paths.add(file.getPath());
        }
        Collections.sort(paths);
        ArrayList<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }
        final ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.getCheckedItemCount() > max) {
                    list.setItemChecked(position, false);
                    Toast.makeText(MatisseActivity.this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> picked = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++) {
                    if (checked.get(i)) {
                        picked.add(paths.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, picked));
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
