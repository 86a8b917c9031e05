/*
 * Lets the user write a new desk note or edit an existing one, kept in the note_record table of a
 * SQLite database. When the launching intent carries extras, the screen edits that note: note_id
 * is set, and the text and colour are prefilled. Without extras it creates a new note. The
 * bg_style code is shared by the colour dialog, color_selector and save. Leaving by back or by the
 * return button saves the note, and the delete button removes the row by id.
 */
package com.galtato.guardianlauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 桌面笔记，写入或修改笔记内容
 */

@SuppressWarnings("static-access")
public class Note_Write extends Activity {
    /**
     * Opened in initDB; del_this_item and save write through it.
     */
    private SQLiteDatabase db;
    private final String DB_NAME = "note.db3";
    private final String DB_TABLE = "note_record";

    private EditText note_edit;
    /**
     * Background colour code from 1 to 4 (orange, blue, green, pink in color_selector), stored as
     * note_style_color.
     */
    private int bg_style;
    private ViewGroup layout_bg;
    /**
     * Null for a new note; otherwise the id from the intent extras. It decides between update and
     * insert, and whether delete touches the database.
     */
    private String note_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_write);
        initDB();
        init();

    }

    private void initDB() {
        //创建DB实例
        Note_DBHelper dbHelper = new Note_DBHelper(this, DB_NAME, null, 1);
        db = dbHelper.getReadableDatabase();
    }

    private void init() {
        layout_bg = (ViewGroup) findViewById(R.id.note_write_layout);
        note_edit = (EditText) findViewById(R.id.note_edit);


        // All three extras are read as strings; if the bundle exists but note_style_color is
        // missing or not numeric, parseInt throws NumberFormatException.
        Bundle bundle = getIntent().getExtras();
        // Orange is the default when the note is new.
        bg_style = 1;
        if (bundle != null) {
            note_id = bundle.getString("note_id");
            note_edit.setText(bundle.getString("note_context"));
            bg_style = Integer.parseInt(bundle.getString("note_style_color"));
        }

        color_selector(bg_style);

    }

    /**
     * Back runs the default back handling first and then save, so leaving this way always attempts
     * a save.
     */
    public void onBackPressed() {
        super.onBackPressed();
        //保存记录
        save();
    }


    /**
     * setContentView comes after show() because AlertDialog builds its own content when first
     * shown, which would otherwise replace this layout.
     */
    public void change_bg(View view) {
        final Dialog select_color = new AlertDialog.Builder(this).create();
        select_color.show();
        select_color.setContentView(R.layout.note_write_select_color);

        //显示已选颜色
        switch (bg_style) {
            case 1:
                ImageButton imagebutton_1 = (ImageButton) select_color.findViewById(R.id.note_bg_1);
                imagebutton_1.setImageResource(R.drawable.o_r);
                break;
            case 2:
                ImageButton imagebutton_2 = (ImageButton) select_color.findViewById(R.id.note_bg_2);
                imagebutton_2.setImageResource(R.drawable.b_r);
                break;
            case 3:
                ImageButton imagebutton_3 = (ImageButton) select_color.findViewById(R.id.note_bg_3);
                imagebutton_3.setImageResource(R.drawable.g_r);
                break;
            case 4:
                ImageButton imagebutton_4 = (ImageButton) select_color.findViewById(R.id.note_bg_4);
                imagebutton_4.setImageResource(R.drawable.p_r);
                break;
        }

        // The four listeners differ only in the code they assign; each one repaints the note and
        // closes the dialog.
        select_color.findViewById(R.id.note_bg_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bg_style = 1;
                color_selector(bg_style);
                select_color.cancel();
            }
        });

        select_color.findViewById(R.id.note_bg_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bg_style = 2;
                color_selector(bg_style);
                select_color.cancel();
            }
        });

        select_color.findViewById(R.id.note_bg_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bg_style = 3;
                color_selector(bg_style);
                select_color.cancel();
            }
        });

        select_color.findViewById(R.id.note_bg_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bg_style = 4;
                color_selector(bg_style);
                select_color.cancel();
            }
        });
    }

    /**
     * A saved note is deleted by its bound id; a new, unsaved note just closes without touching
     * the database.
     */
    public void del_this_item(View view) {
        if (note_id != null) {
            db.execSQL("delete from note_record where note_id=?", new Object[]{note_id});
            Toast toast = Toast.makeText(this, "删除成功", 100);
            toast.show();
            finish();
        } else {
            finish();
        }
    }

    public void return_and_save(View view) {
        save();
    }

    private void save() {
        String cotext = note_edit.getText().toString();
        if (note_id != null) {
            // Empty text on an existing note is rejected with a toast and the screen stays open.
            if (cotext.length() > 0) {
                // The text is concatenated inside a single-quoted SQL literal, so apostrophes
                // become spaces, e.g. "it's" is stored as "it s". Only note_id is a bound
                // parameter.
                cotext = cotext.replace("'", " ");
                db.execSQL("update note_record SET note_context='" + cotext + "',note_style_color=" + bg_style + " where note_id=?", new Object[]{note_id});
                Toast.makeText(this, "修改成功", 50).show();
                finish();
            } else {
                Toast.makeText(this, "文本不能为空", 50).show();
            }
        } else {
            // An empty new note closes without inserting a row.
            if (cotext.length() > 0) {
                cotext = cotext.replace("'", " ");
                // The time pattern ends with a literal period after the seconds.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.");
                db.execSQL("insert into note_record(note_context,note_time,note_style_color) values('" + cotext + "','" + simpleDateFormat.format(new Date()) + "'," + bg_style + ")");
                Toast.makeText(this, "保存成功", 50).show();
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Maps codes 1 to 4 to rounded background drawables; any other value leaves the background
     * unchanged.
     */
    private void color_selector(int i) {
        switch (i) {
            case 1:
                layout_bg.setBackgroundResource(R.drawable.note__item_radius_orange);
                break;
            case 2:
                layout_bg.setBackgroundResource(R.drawable.note__item_radius_blue);
                break;
            case 3:
                layout_bg.setBackgroundResource(R.drawable.note__item_radius_green);
                break;
            case 4:
                layout_bg.setBackgroundResource(R.drawable.note__item_radius_pink);
                break;
        }
    }


}
