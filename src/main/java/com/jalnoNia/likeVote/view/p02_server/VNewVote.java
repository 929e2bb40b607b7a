/*
 * Lets the user create or edit a vote: a subject, a single or multiple choice type with a maximum
 * count, and a list of option rows that can be added, edited and deleted. onCreate picks the
 * VoteInfoBean from the intent extras, then init binds the widgets, seeds the type controls from
 * the bean and fills mItemData. ItemAdapter renders mItemData, and the add, delete and focus
 * listeners edit that same list in place. Publishing runs saveVoteInfoBean to validate the form
 * and copy it into the bean before handing the bean to the vote service. Leaving by the return
 * button or the back key sends the bean as it stands, with a different stop type.
 */
package com.jalnoNia.likeVote.view.p02_server;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoNia.likeVote.R;
import com.jalnoNia.likeVote.bean.VoteInfoBean;
import com.jalnoNia.likeVote.util.Util;
import com.jalnoNia.likeVote.view.common.BaseActivity;
import com.jalnoNia.likeVote.view.common.BaseBroadcastReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for creating or editing a vote. The intent extra "newVote" or "modifyVote" picks the
 * mode. Results go to the service action "com.jalnoNia.service.vote", and the screen closes
 * itself when a "voteStartBroadcast" arrives.
 */
public class VNewVote extends BaseActivity
{
    // 资源
    private Button mReturnFromNewVoteBtn = null;                // 返回按钮
    private EditText mObjectNameET = null;                      // 对象名称编辑框
    private RadioButton mSingleRB = null;                       // 单选复选框
    private RadioButton mMultiRB = null;                        // 多选复选框
    private EditText mVoteNumET = null;                         // 最大投票编辑框
    private Button mAddBtn = null;                              // 添加按钮
    private Button mStartBtn = null;                            // 发布按钮
    private ListView mOptionItemLV = null;                      // 选项项目列表
    /**
     * Set once in onCreate: a fresh bean for "newVote", or the serialized "voteBean" extra for
     * "modifyVote"; if neither extra is present it stays null.
     */
    private VoteInfoBean mVoteInfoBean = null;                  // 投票信息
    private ItemAdapter mItemAdapter = null;                    // 选项项目Adapter
    /**
     * Each row is a map with key "itemID" (the 1-based Integer row number) and key "content" (the
     * row's String text); the adapter, the row listeners and saveVoteInfoBean all read and write
     * this one list.
     */
    private List<Map<String, Object>> mItemData = null;         // 选项项目资源
    private RadioGroup mVoteTypeRG = null;                      // 单选多选组

    /**
     * Registered at the end of init and unregistered in onDestroy, so it only listens while the
     * screen exists.
     */
    private StartBroadcastRecevier startBroadcastRecevier = new StartBroadcastRecevier();            // 开始投票广播接收器

    private static final String TAG = "LikeVote.VNewVote."; // 调试用

    /**
     * Closes the screen on any broadcast matching the "voteStartBroadcast" filter set up in init.
     */
    class StartBroadcastRecevier extends BaseBroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                finish();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Log.e(TAG + "onReceive", "on Receive exception", ex);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            // "newVote" is tested first, so if an intent carries both extras it is treated as a
            // new vote.
            if (getIntent().hasExtra("newVote"))
            {
                this.mVoteInfoBean = new VoteInfoBean();
            }
            else if (getIntent().hasExtra("modifyVote"))
            {
                // The edited vote arrives as a Serializable extra under "voteBean", the same key
                // this screen uses when it sends the bean back.
                this.mVoteInfoBean = (VoteInfoBean) (getIntent().getSerializableExtra("voteBean"));
            }
            // init reads the bean immediately, so it must run after mVoteInfoBean is chosen.
            this.init();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(TAG + "onCreate", "on create exception", ex);
        }
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            super.onDestroy();
            if (startBroadcastRecevier != null)
            {
                this.unregisterReceiver(startBroadcastRecevier);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(TAG + "onDestroy", "on destroy exception", ex);
        }
    }

    /**
     * Order matters here: the layout is set first so findViewById can find views, mItemData is
     * filled before the adapter is built because getCount reads its size, and the receiver is
     * registered last.
     */
    private void init()
    {
        this.setContentView(R.layout.newvote);

        this.mReturnFromNewVoteBtn = (Button) this.findViewById(R.id.returnFromNewVoteBtn);
        this.mReturnFromNewVoteBtn.setOnClickListener(this.mReturnFromNewVoteBtnListener);
        this.mObjectNameET = (EditText) this.findViewById(R.id.objectNameET);
        this.mObjectNameET.setText(this.mVoteInfoBean.getVoteName());
        this.mVoteTypeRG = (RadioGroup) this.findViewById(R.id.voteTypeRG);
        // The listener is attached before the setChecked calls below, so those calls also run it:
        // choosing single clears and disables the count box, choosing multi enables and focuses
        // it.
        this.mVoteTypeRG.setOnCheckedChangeListener(this.mVoteTypeRGlistener);
        this.mSingleRB = (RadioButton) this.findViewById(R.id.singleRB);
        this.mMultiRB = (RadioButton) this.findViewById(R.id.multiRB);
        this.mVoteNumET = (EditText) this.findViewById(R.id.voteNumET);
        try
        {
            // A voteId of 0 marks a new vote; any other id means an existing vote whose type and
            // count are restored into the controls.
            if (this.mVoteInfoBean.getVoteId() != 0)
            {
                this.mSingleRB.setChecked(false);
                if (this.mVoteInfoBean.getVoteType().equals("single"))
                {
                    this.mSingleRB.setChecked(true);
                }
                else
                {
                    this.mMultiRB.setChecked(true);
                    this.mVoteNumET.setEnabled(true);
                    // A stored count of 0 is shown as an empty box; a count of 3 is shown as "3".
                    String s = this.mVoteInfoBean.getVoteNum() == 0 ? "" : String.valueOf(this.mVoteInfoBean.getVoteNum());
                    Util.setText(this.mVoteNumET, s);
                }
            }
            else
            {
                // New votes default to single choice, which through the listener also clears and
                // disables the count box.
                this.mSingleRB.setChecked(true);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        this.mAddBtn = (Button) this.findViewById(R.id.addBtn);
        this.mAddBtn.setOnClickListener(this.mAddBtnListener);
        this.mStartBtn = (Button) this.findViewById(R.id.startBtn);
        this.mStartBtn.setOnClickListener(this.mStartBtnListener);
        this.mOptionItemLV = (ListView) this.findViewById(R.id.optionItemLV);

        // Must come before the adapter is created, since getCount dereferences mItemData.
        this.loadOptionItemList();

        this.mItemAdapter = new ItemAdapter(this);
        this.mOptionItemLV.setAdapter(this.mItemAdapter);

        IntentFilter ift = new IntentFilter("voteStartBroadcast");
        this.registerReceiver(this.startBroadcastRecevier, ift);
    }

    /** 载入选项项目 */
    private void loadOptionItemList()
    {
        // Uses the same extras as onCreate; with neither extra present mItemData stays null.
        if (this.getIntent().hasExtra("newVote"))
        {
            this.mItemData = this.getInitItemData();
        }
        else if (this.getIntent().hasExtra("modifyVote"))
        {
            this.mItemData = new ArrayList<Map<String, Object>>();
            // The bean's id and name lists are read in parallel by index, so the name list must be
            // at least as long as the id list. Example: ids [1, 2] and names ["A", "B"] become
            // rows {itemID 1, "A"} and {itemID 2, "B"}.
            for (int index = 0; index < this.mVoteInfoBean.getItemIdList().size(); index++)
            {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("itemID", this.mVoteInfoBean.getItemIdList().get(index));
                map.put("content", this.mVoteInfoBean.getItemNameList().get(index));
                this.mItemData.add(map);
            }
        }
    }

    // 取得默认的资源
    private List<Map<String, Object>> getInitItemData()
    {
        // The local starts as null, so the branch always runs and every call returns a fresh list
        // of three rows numbered 1, 2, 3 with empty text.
        List<Map<String, Object>> mInitItemDataList = null;

        if (mInitItemDataList == null)
        {
            mInitItemDataList = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < 3; i++)
            {
                mInitItemDataList.add(new HashMap<String, Object>());
            }
        }

        for (int i = 0; i < mInitItemDataList.size(); i++)
        {
            mInitItemDataList.get(i).put("itemID", i + 1);
            mInitItemDataList.get(i).put("content", "");
        }
        return mInitItemDataList;
    }

    // 再编号
    private void updateItemData()
    {
        // Rewrites each row's itemID to its 1-based position after an add or delete. Example:
        // deleting the middle of rows 1, 2, 3 leaves rows numbered 1 and 3, which become 1 and 2;
        // the content is written back unchanged.
        for (int i = 0; i < this.mItemData.size(); i++)
        {
            this.mItemData.get(i).put("itemID", i + 1);
            this.mItemData.get(i).put("content", this.mItemData.get(i).get("content"));
        }
    }

    /** 保存投票的信息 */
    private boolean saveVoteInfoBean()
    {
        // Returns true only when flag reaches 1 at the end; each failed check shows a Toast and
        // returns false, leaving whatever fields were already copied into the bean in place.
        int flag = 0;
        String voteName = this.mObjectNameET.getText().toString();
        if (voteName.equals("") || voteName == null)
        {
            Toast.makeText(this, "主题不能为空", Toast.LENGTH_SHORT).show();
        }
        else
        {
            this.mVoteInfoBean.setVoteName(voteName);
            if ("".equals(this.mVoteInfoBean.getVoteType()))
            {
                this.mVoteInfoBean.setVoteType("01");
            }
            // The type is always rewritten from the radio buttons, as "single" or "mulit"; those
            // two strings are what init compares against when the vote is edited again.
            if (this.mSingleRB.isChecked())
            {
                this.mVoteInfoBean.setVoteType("single");
            }
            else
            {
                this.mVoteInfoBean.setVoteType("mulit");

                // 多选的时候，多选数字不能为空
                if ("".equals(this.mVoteNumET.getText().toString().trim()))
                {
                    Toast.makeText(this, "多选时，多选数字不能为空", Toast.LENGTH_SHORT).show();
                    return flag == 1;
                }
                // The count box is set to numeric input by the type listener, and its trimmed text
                // is parsed here.
                this.mVoteInfoBean.setVoteNum(Integer.parseInt(this.mVoteNumET.getText().toString().trim()));
            }
            // 计算选项项目编辑框的空和非空
            int isNullCount = 0;
            int isNotNullCount = 0;
            // Counts empty and filled option rows so the form can require all of them filled or
            // all of them empty.
            for (int i = 0; i < this.mItemData.size(); i++)
            {
                if (this.mItemData.get(i).get("content").equals("") || this.mItemData.get(i).get("content") == null)
                {
                    isNullCount++;
                }
                else
                {
                    isNotNullCount++;
                }
            }
            // 判断
            if ((isNullCount != 0) && (isNotNullCount != 0))
            {
                Toast.makeText(this, "只能全空或者全填", Toast.LENGTH_LONG).show();
                return flag == 1;
            }
            else
            {
                // 新建时
                if (this.mVoteInfoBean.getVoteId() == 0)
                {
                    // A new vote gets fresh lists built from the rows in order, with every result
                    // count starting at 0.
                    List<Integer> itemIdList = new ArrayList<Integer>();
                    List<String> itemNameList = new ArrayList<String>();
                    List<Integer> itemResList = new ArrayList<Integer>();
                    for (int i = 0; i < this.mItemData.size(); i++)
                    {
                        itemIdList.add((Integer) this.mItemData.get(i).get("itemID"));
                        // When every row is empty, each name is stored as "" rather than the row's
                        // text.
                        if (isNotNullCount == 0)
                        {
                            itemNameList.add("");
                        }
                        else
                        {
                            itemNameList.add(((String) this.mItemData.get(i).get("content")));
                        }
                        itemResList.add(0);
                    }
                    this.mVoteInfoBean.setItemIdList(itemIdList);
                    this.mVoteInfoBean.setItemNameList(itemNameList);
                    this.mVoteInfoBean.setItemResList(itemResList);
                }
                else
                // 编辑时
                {
                    // Editing reuses the bean's own lists. They are cleared first and then refilled
                    // from the current rows, with every result back at 0.
                    List<Integer> itemIdList = this.mVoteInfoBean.getItemIdList();
                    List<String> itemNameList = this.mVoteInfoBean.getItemNameList();
                    List<Integer> itemResList = this.mVoteInfoBean.getItemResList();
                    // 先清空
                    itemIdList.clear();
                    itemNameList.clear();
                    itemResList.clear();
                    for (int i = 0; i < this.mItemData.size(); i++)
                    {
                        // 再往itemIdList里添加
                        itemIdList.add((Integer) this.mItemData.get(i).get("itemID"));
                        if (isNotNullCount == 0)
                        {
                            itemNameList.add("");
                        }
                        else
                        {
                            itemNameList.add((String) this.mItemData.get(i).get("content"));
                        }
                        itemResList.add(0);
                    }
                    this.mVoteInfoBean.setItemIdList(itemIdList);
                    this.mVoteInfoBean.setItemNameList(itemNameList);
                    this.mVoteInfoBean.setItemResList(itemResList);
                }
            }
            // The count check below runs after the option lists were written, so a rejected count
            // still leaves the bean's lists updated.
            this.mVoteInfoBean.setServerType("01");
            if (!"".equals(this.mVoteNumET.getText().toString()))
            {
                // Compares against the number of options just saved. Example: with 3 options a
                // count of 4 is rejected, a count of 1 is rejected by the next branch, and a count
                // of 2 or 3 passes. In single mode the box was cleared by the listener, so this
                // block is skipped.
                if ((Integer.parseInt(this.mVoteNumET.getText().toString())) > this.mVoteInfoBean.getItemIdList().size())
                {
                    Toast.makeText(this, "多选数字不能大于选项数", Toast.LENGTH_SHORT).show();
                    return flag == 1;
                }
                else if (Integer.parseInt(this.mVoteNumET.getText().toString()) <= 1)
                {
                    Toast.makeText(this, "多选还能小于等于一么？", Toast.LENGTH_SHORT).show();
                    return flag == 1;
                }
            }
            flag = 1;
        }
        return flag == 1;
    }

    /** 立即发布投票 */
    private View.OnClickListener mStartBtnListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            try
            {
                // The vote service is started by this action string; the extras below tell it what
                // kind of request this is.
                Intent it = new Intent("com.jalnoNia.service.vote");
                mOptionItemLV.clearFocus();     // 正在编辑的选项失去焦点，保存其内容
                // The clearFocus above makes the focused row's focus listener commit its text into
                // mItemData, which has to happen before saveVoteInfoBean reads the rows.
                if (saveVoteInfoBean())
                {
                    // Stop type "01" marks a published vote; the return button and back key send
                    // "02" instead. On failed validation nothing is sent and the screen stays open
                    // with the Toast shown.
                    mVoteInfoBean.setStopType("01");
                    it.putExtra("voteBean", mVoteInfoBean);
                    it.putExtra("newVoteStart", "");
                    startService(it);
                    finish();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Log.e(TAG + "onClick", "发布投票 exception", ex);
            }
        }
    };

    /** 增加选项项  */
    private View.OnClickListener mAddBtnListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            try
            {
                mOptionItemLV.clearFocus();     // 正在编辑的选项失去焦点，保存其内容
                Map<String, Object> map = new HashMap<String, Object>();
                // The itemID given here is provisional; updateItemData renumbers every row right
                // after.
                map.put("itemID", mItemData.size() + 1);
                map.put("content", "");
                mItemData.add(map);     // add一定要放在最前面
                updateItemData();       // 编号
                mItemAdapter.notifyDataSetChanged();    // mItemAdapter为对象,可直接共享（传递引用）
                mOptionItemLV.setSelection(mItemData.size());   //将列表跳转至最后一行
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Log.e(TAG + "onClick", "添加 exception", ex);
            }
        }
    };
    /** 切换投票类型监听器 */
    private RadioGroup.OnCheckedChangeListener mVoteTypeRGlistener = new RadioGroup.OnCheckedChangeListener()
    {
        // Runs both on user taps and on the setChecked calls made in init.
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            try
            {
                if (checkedId == mSingleRB.getId())
                {
                    // 初始化
                    mVoteNumET.setText("");

                    // 将文本框设为不可编辑的
                    mVoteNumET.setEnabled(false);
                    mVoteNumET.clearFocus();
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mVoteNumET.getWindowToken(), 0);
                }
                else if (checkedId == mMultiRB.getId())
                {
                    // 激活编辑框
                    mVoteNumET.setEnabled(true);
                    mVoteNumET.requestFocus();
                    // Numeric input type keeps the count box to digits, which saveVoteInfoBean
                    // later parses.
                    mVoteNumET.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // 显示键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mVoteNumET, 0);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Log.e(TAG + "onCheckedChanged", "切换投票类型 exception", ex);
            }
        }
    };
    /** 返回按钮监听器 */
    private View.OnClickListener mReturnFromNewVoteBtnListener = new View.OnClickListener()
    {
        // Sends the bean without calling saveVoteInfoBean, so edits made on this screen are not
        // copied into it; it carries stop type "02" with the "modifyVoteReturn" and "newVoteStart"
        // flags, the same request the back key sends.
        public void onClick(View v)
        {
            try
            {
                Intent it = new Intent("com.jalnoNia.service.vote");
                mVoteInfoBean.setStopType("02");
                it.putExtra("voteBean", mVoteInfoBean);
                it.putExtra("modifyVoteReturn", "");
                it.putExtra("newVoteStart", "");
                startService(it);
                finish();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Log.e(TAG + "onClick", "on click from VNewVote to VSponsor exception", ex);
            }
        }
    };

    /** ListView的适配器 */
    class ItemAdapter extends BaseAdapter
    {
        /** 视图容器 */
        private LayoutInflater mInflater = null;

        /**
         * Rows are read straight from mItemData by position in getView, not through getItem or
         * getItemId.
         */
        public ItemAdapter(Context context)
        {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount()
        {
            return mItemData.size();
        }

        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Uses the ViewHolder pattern: a row layout is inflated only when no recycled view is
         * offered, and its child views are cached in the view's tag for reuse.
         */
        public View getView(final int position, View convertView, ViewGroup parent) // position参数为当前行
        {
            // 自定义视图
            ViewHolder holder = null;
            // 获取optionitem对应的Layout
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.optionitem, null);
                holder.itemIDTV = (TextView) convertView.findViewById(R.id.itemIDTV);
                holder.contentET = (EditText) convertView.findViewById(R.id.contentET);
                holder.deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The label is "选项" followed by the row's itemID, so after renumbering the labels run
            // 1, 2, 3 without gaps.
            holder.itemIDTV.setText("选项" + mItemData.get(position).get("itemID").toString());
            holder.contentET.setText((String) mItemData.get(position).get("content"));

            // Listeners are set again on every bind, so a recycled row always refers to its
            // current position. The row's text is copied into mItemData when the field loses
            // focus, not on each keystroke.
            holder.contentET.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (!hasFocus)
                    {
                        try
                        {
                            String contentET = ((EditText) v).getText().toString();
                            System.out.println(contentET);
                            Log.v("==========================", contentET);
                            // Also resets itemID to position + 1, matching the numbering
                            // updateItemData produces.
                            mItemData.get(position).put("itemID", position + 1);
                            mItemData.get(position).put("content", contentET);
                            String string = mItemData.get(position).get("content").toString();
                            System.out.println(string);
                            Log.v("==========+++++++++================", string);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            Log.e(TAG + "onFocusChange", "on FocusChange exception", ex);
                        }
                    }
                }
            });

            // Clearing focus first commits the text of any row being edited before removal shifts
            // positions. Example: deleting position 0 of three rows leaves two rows, renumbered 1
            // and 2, and the refresh rebinds listeners to the new positions.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        mOptionItemLV.clearFocus();
                        mItemData.remove(position);
                        updateItemData();   // 再编号
                        ItemAdapter.this.notifyDataSetChanged();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        Log.e(TAG + "onClick", "on Click exception", ex);
                    }
                }
            });

            return convertView;
        }

        /**
         * Holds a row's three child views so recycled rows skip findViewById.
         */
        public final class ViewHolder
        {
            public TextView itemIDTV;
            public EditText contentET;
            public Button deleteBtn;
        }
    }

    @Override
    protected void onUserLeaveHint()
    {
        // Records this activity's class through the base class's setmClass before the base
        // handling runs.
        this.setmClass(this.getClass());
        super.onUserLeaveHint();
    }

    /**
     * Back sends the same return request as the return button and consumes the key; Menu is
     * consumed and does nothing; other keys return false, discarding the result of the super call.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try
        {
            super.onKeyDown(keyCode, event);
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                Intent it = new Intent("com.jalnoNia.service.vote");
                mVoteInfoBean.setStopType("02");
                it.putExtra("voteBean", mVoteInfoBean);
                it.putExtra("modifyVoteReturn", "");
                it.putExtra("newVoteStart", "");
                startService(it);
                finish();
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_MENU)
            {
                return true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e(TAG + "onKeyDown", "onKeyDown exception", ex);
        }
        return false;
    }
}
