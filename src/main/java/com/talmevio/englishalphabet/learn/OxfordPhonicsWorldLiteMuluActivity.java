/*
 * Builds the lesson list of one book from the phonics data file. It opens the file, walks to the
 * book chosen by the mulu extra, and adds a title row and a two-column grid of lesson names for
 * each section. Navigation is a cursor inside BaseLibClass, so each GoNextPath into a section is
 * paired with a GoPrePath before the next section's title is read. Tapping a lesson passes the
 * book, section and lesson indexes on to the show screen.
 */
package com.talmevio.englishalphabet.learn;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.talmevio.englishalphabet.NoScrollGridView;
import com.talmevio.englishalphabet.R;
import com.xhp.mylibrary.commonfunc.FileSystemClass;
import com.xhp.mylibrary.zuokufunc.BaseLibClass;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contents of one Oxford Phonics World book: its sections, each with its lessons. A lesson opens
 * OxfordPhonicsWorldLiteShowActivity.
 */
public class OxfordPhonicsWorldLiteMuluActivity extends AppCompatActivity {
    FileSystemClass fsLib = new FileSystemClass();
    BaseLibClass myBaseLib;
    int iMulu;  //书的序号
    ImageView kjEsc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oxford_phonics_world_lite_mulu);

        // A missing extra means the first book, index 0.
        iMulu = getIntent().getIntExtra("mulu", 0);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar_title_oxford_phonics_world_lite_mulu);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            kjEsc = findViewById(R.id.actionbar_title_oxford_phonics_world_lite_mulu_esc);
            kjEsc.setOnClickListener(myClickListener);
            TextView kjName = findViewById(R.id.actionbar_title_oxford_phonics_world_lite_mulu_name);
            // The title comes from the caller's title extra. A missing extra gives null, which
            // shows as empty text.
            kjName.setText(getIntent().getStringExtra("title"));
        }

        InitKJ();
    }

    private void InitKJ() {
        boolean bOpen = false;
        // Both steps must succeed: fs_open must return 0, and Open must return anything but -1.
        // Otherwise a toast shows and the screen stays empty.
        if (fsLib.fs_open("/data/data/com.talmevio.englishalphabet/OxfordPhonicsWorld/Oxford_Phonics_World_base.bin", 0) == 0) {
            myBaseLib = new BaseLibClass();
            bOpen = myBaseLib.Open(fsLib, 0) != -1;
        }
        if (!bOpen) {
            Toast.makeText(this, getString(R.string.str_open_error), Toast.LENGTH_SHORT).show();
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout llShow = findViewById(R.id.ll_oxford_phonics_world_lite_mulu);
        // Starting from the root, GoNextPath(iMulu) enters the book, so GetMaxItem counts its
        // sections and GetData(i) refers to section i.
        myBaseLib.GoRoot();
        myBaseLib.GoNextPath(iMulu);
        int iMaxSection = myBaseLib.GetMaxItem();
        for (int i = 0; i < iMaxSection; i++) {
            //单元标题
            View vTitle = inflater.inflate(R.layout.item_list_title, llShow, false);
            ((TextView) vTitle.findViewById(R.id.tv_list_title)).setText(myBaseLib.ReadContentEx(myBaseLib.GetData(i), 0));
            llShow.addView(vTitle);

            //单元下的课
            ArrayList<HashMap<String, Object>> listLesson = new ArrayList<HashMap<String, Object>>();
            // Enters section i so the loop reads its lessons. GoPrePath below returns to the book
            // level, so the next section title is read from the right place.
            myBaseLib.GoNextPath(i);
            // GetMaxItem is called on each pass, but the cursor does not move inside the loop, so
            // it stays the lesson count.
            for (int j = 0; j < myBaseLib.GetMaxItem(); j++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Field 7 of each lesson supplies the name shown in the grid, with commas turned
                // into spaces.
                map.put("Name", myBaseLib.ReadContentEx(myBaseLib.GetData(j), 7).replace(",", " "));
                // The section and lesson indexes travel in the row map, so the click handler can
                // pass them on without walking the data again.
                map.put("mulu1", i);
                map.put("position", j);
                listLesson.add(map);
            }
            myBaseLib.GoPrePath();

            View vList = inflater.inflate(R.layout.item_list_content, llShow, false);
            NoScrollGridView gvLesson = vList.findViewById(R.id.gridview_list_content);
            gvLesson.setNumColumns(2);
            gvLesson.setAdapter(new SimpleAdapter(this, listLesson, R.layout.item_oxford_phonics_world_lite_mulu_one,
                    new String[]{"Name"}, new int[]{R.id.tv_oxford_phonics_world_lite_mulu_one_name}));
            // Every section's grid shares this one listener, and the row map tells the sections
            // apart.
            gvLesson.setOnItemClickListener(myItemClickListener);
            llShow.addView(vList);
        }
    }

    private AdapterView.OnItemClickListener myItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter returns the row map built in InitKJ, so the casts to Integer match the
            // boxed ints stored there.
            HashMap<?, ?> map = (HashMap<?, ?>) parent.getItemAtPosition(position);
            Intent intent = new Intent();
            // mulu0 is the book, mulu1 the section, and position the lesson within that section.
            intent.putExtra("mulu0", iMulu);
            intent.putExtra("mulu1", (Integer) map.get("mulu1"));
            intent.putExtra("position", (Integer) map.get("position"));
            intent.setClass(OxfordPhonicsWorldLiteMuluActivity.this, OxfordPhonicsWorldLiteShowActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    };

    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.actionbar_title_oxford_phonics_world_lite_mulu_esc) {
                finish();
                overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
            }
        }
    };
}
