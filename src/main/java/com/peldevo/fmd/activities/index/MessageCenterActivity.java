/*
 * Lists messages stored in the local SQLite table "message", newest first, in a swipe-menu list.
 * onCreate reads one page into mCursor through getNotification, copies each row into mMessageList
 * and closes the cursor before building AppAdapter over that list. Swiping a row reveals a details
 * item, which marks the message read in the database and in memory and shows its content in a
 * dialog, and a delete item, which removes the row from both the table and the list. The adapter
 * shades read messages differently from unread ones.
 */
package com.peldevo.fmd.activities.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevo.fmd.MainApplication;
import com.peldevo.fmd.R;
import com.peldevo.fmd.entities.Message;
import com.peldevo.fmd.tools.CustomDialog;
import com.peldevo.fmd.tools.DialogUtil;
import com.peldevo.fmd.tools.LKLog;
import com.peldevo.fmd.tools.SqlLiteHelper;
import com.peldevo.fmd.tools.swipemenu.SwipeMenu;
import com.peldevo.fmd.tools.swipemenu.SwipeMenuCreator;
import com.peldevo.fmd.tools.swipemenu.SwipeMenuItem;
import com.peldevo.fmd.tools.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessageCenterActivity extends Activity {
    private Context context;
    private CustomDialog dialog;
    private Button left_button;
    private LinearLayout left_layout;
    private MainApplication application;
    private int currentPage = 0;//当前页码
    private int currentPageCount = 0; //当前页数量
    private AppAdapter mAdapter;
    private List<Message> mMessageList = new ArrayList<Message>();
    private SwipeMenuListView mListView;
    private LayoutInflater inflater;
    /**
     * startIndex, page and offset together set the LIMIT bounds used by getNotification: it skips
     * startIndex + page * offset rows and reads at most offset rows.
     */
    private int startIndex = 0;
    private int offset = 100;
    private int page = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center_layout);
        context = this;
        application = (MainApplication) getApplication();
        inflater = LayoutInflater.from(context);
        // Fills mCursor, which the loop below reads, so this call must come before the list is
        // built.
        getNotification(context);

        if(mCursor != null){
            mCursor.moveToFirst();
            // Copies each row's id, content, extra, time and read flag into a Message, moving
            // forward one row at a time from the first.
            for(int i=0;i<mCursor.getCount();i++){
                Message message = new Message();
                message.setId(mCursor.getInt(mCursor.getColumnIndex("_id")));
                message.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
                message.setExtra(mCursor.getString(mCursor.getColumnIndex("extra")));
                message.setTime(mCursor.getString(mCursor.getColumnIndex("time")));
                message.setIsread(mCursor.getString(mCursor.getColumnIndex("isread")));
                mMessageList.add(message);
                mCursor.moveToNext();
            }
            // After this loop the list holds the data, so the cursor is no longer needed and is
            // closed.
            mCursor.close();
        }
        LKLog.i("mMessageList size is "+mMessageList.size());
        mListView = (SwipeMenuListView) findViewById(R.id.list_view);
        mAdapter = new AppAdapter();
        mListView.setAdapter(mAdapter);

        // Items are added in order, so the details item is index 0 and the delete item is index 1;
        // onMenuItemClick relies on those indexes.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitle("详情");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(
                        Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        mListView.setMenuCreator(creator);


        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position passed in is used to index mMessageList, the list the adapter
                // shows.
                Message item = mMessageList.get(position);
                switch (index) {
                    case 0:
                        // open
                        open(position);
                        break;
                    case 1:
                        // delete
                        delete(item);
                        mMessageList.remove(position);
                        mAdapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });

        // set SwipeListener
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // set MenuStateChangeListener
        mListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        // test item long click
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // A long press only shows the row's position as a toast.
                Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
                return false;
            }
        });


        left_layout = (LinearLayout) findViewById(R.id.left_layout);
        left_button = (Button) findViewById(R.id.left_button);
        left_layout.setOnClickListener(onbackClickListener);
        left_button.setOnClickListener(onbackClickListener);
    }

    /**
     * Marks the message read in the database and on the in-memory item, refreshes the list so its
     * background changes, then shows the full content in a dialog that has a single button to
     * dismiss it.
     */
    private void open(int pos) {
        Message item = mMessageList.get(pos);
        //系统消息标记为已读
        updateRead(item);
        item.setIsread("1");
        mMessageList.set(pos,item);
        mAdapter.notifyDataSetChanged();
        DialogUtil.showCustomAlertDialog(context, "消息详情", item.getContent(), "确定", null, new DialogUtil.OnLeftButtonListener() {
            @Override
            public void onClick(Dialog dialog) {
                DialogUtil.dismissDialog(dialog);
            }
        }, null);
    }

    /**
     * 删除消息
     * @param item
     */
    private void delete(Message item){
        try {
            SqlLiteHelper sqlHelper = new SqlLiteHelper(context);
            String sql = "DELETE FROM message WHERE _id = "+item.getId();
            sqlHelper.execSQL(sql);
            sqlHelper.closeDb();
        } catch (Exception e) {
        }
    }

    /**
     * 更新消息
     * @param item
     */
    private void updateRead(Message	item){
        try {
            SqlLiteHelper sqlHelper = new SqlLiteHelper(context);
            String sql = "UPDATE message SET isread = '1' WHERE _id = "+item.getId();
            sqlHelper.execSQL(sql);
            sqlHelper.closeDb();
        } catch (Exception e) {
        }
    }

    /**
     * 从数据库获取消息
     *
     * @param context
     */
    private void getNotification(Context context) {
        SqlLiteHelper sqlHelper = new SqlLiteHelper(context);
        String sql = "select * from message order by _id desc limit ?,?";
        Cursor cursor = sqlHelper.query(sql, new String[]{startIndex + page * offset + "", offset + ""});
        LKLog.i("cursor count is " + cursor.getCount());
        sqlHelper.closeDb();
        mCursor = cursor;
    }

    /**
     * Converts density-independent pixels to whole pixels for this screen; 90 dp at a density of
     * 2.0 gives 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /*
     * 设置监听事件
     */
    View.OnClickListener onbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            onBackPressed();
        }
    };

    /**
     * Cursor filled by getNotification and consumed and closed in onCreate.
     */
    Cursor mCursor;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The two menu actions change the side the rows swipe toward; any other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();
        if(id == R.id.action_left){
            mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        }else if(id == R.id.action_right){
            mListView.setSwipeDirection(SwipeMenuListView.DIRECTION_RIGHT);
        }else{
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    class AppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessageList.size();
        }

        @Override
        public Message getItem(int position) {
            return mMessageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the list position as the item id, so ids follow the current order rather than
            // the message ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // On a new row view the ViewHolder attaches itself as the view's tag, so the getTag
            // call below works for both new and reused views.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),
                        R.layout.item_list_app, null);
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            Message item = getItem(position);
            holder.tv_time.setText(item.getTime());
            holder.tv_name.setText(item.getContent());
            LKLog.i("position is " + position+" "+item.getId()+" "+item.getContent()+" "+item.getTime()+" "+item.getIsread());
            //系统消息阅读与未阅读的区分
            if("1".equals(item.getIsread())){
                convertView.setBackgroundResource(R.color.dialogline);
            }else{
                convertView.setBackgroundResource(R.color.white);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_time;
            TextView tv_name;

            /**
             * Finds the two text views once per row view and stores itself as the tag, which lets
             * reused views skip the lookups.
             */
            public ViewHolder(View view) {
                tv_time = (TextView) view.findViewById(R.id.tv_time);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(this);
            }
        }

    }

}
