/*
 * Shows the classes from app.getClasses() as an expandable list, with each class as a group and
 * its classmates as children, and lets the user tick single classmates, whole classes or
 * everything. The selection lives only in the isCheck flags of those entries: listeners flip the
 * flags and call notifyDataSetChanged, and the adapter redraws from them. In notice mode, send
 * collects the ticked uids and a timestamp and returns them with result code 2 for the caller to
 * post. When the "activity" extra is true, send instead posts the ticked uids, with the "homework"
 * and "course" extras, straight to the server and finishes with result 1 on success.
 */
package com.Norvidor.Teach.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.customer.CircleImageView;
import com.Norvidor.Teach.entrys.Classmate;
import com.Norvidor.Teach.entrys.MultipleClassEntry;
import com.Norvidor.Teach.utils.DisplayUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SendNoticeTypeActivity extends BaseActivity {
    private Context mContext = this;
    private LeBaoBeiApp app;
    private List<MultipleClassEntry> classes;
    private MyAdapter adapter;
    private ExpandableListView listView;
    private CheckBox cbAllBox;// 全选按钮
    private Button done;
    // 已选中的ID
    private StringBuffer readID = new StringBuffer();
    /**
     * Holds the classList entries joined with commas during the notice send.
     */
    private StringBuffer namebuffer;

    /**
     * Names of classes found checked while group views were drawn. getGroupView appends on every
     * draw of a checked group, and only the group check click clears the list.
     */
    private List<String> classList = new ArrayList<String>();
    /**
     * True when launched with the "activity" extra set; this switches send to the homework path
     * and relabels the done button.
     */
    private Boolean homework;
    // 头像imageloader
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Sent as the "content" field of the homework post, while homeworkcourse is sent as "type".
     */
    private String primaryhomework;
    private String homeworkcourse;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_index_notice_sendnoticetype);
        homework = getIntent().getBooleanExtra("activity", false);
        homeworkcourse = getIntent().getStringExtra("course");
        primaryhomework = getIntent().getStringExtra("homework");
        initView();
        addListener();
    }

    @Override
    protected void initView() {
        app = (LeBaoBeiApp) getApplication();
        classes = app.getClasses();

        // 初始化重要信息
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Shows placeholders while loading and for empty or failed URLs, caches in memory and on
        // disk, honours EXIF rotation, and decodes as RGB_565, which uses 2 bytes per pixel
        // instead of 4.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        cbAllBox = (CheckBox) findViewById(R.id.cb_all);
        done = (Button) findViewById(R.id.done);
        listView = (ExpandableListView) findViewById(R.id.sendnoticetype_classlist);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        if (homework) {
            done.setText("确定");
        }
        super.initView();
    }

    private void addListener() {
        // Select-all sets every class flag and every classmate flag to the box's new state, then
        // redraws.
        cbAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // 全选
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (MultipleClassEntry item : classes) {
                    item.setIsCheck(isChecked);
                    List<Classmate> newclassbaby = item.getClassbaby();
                    for (Classmate item2 : newclassbaby) {
                        item2.setIsCheck(isChecked);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Toggles one classmate, then marks the class checked only if all its classmates
                // are now checked. With 3 classmates and 2 ticked, tapping the third ticks the
                // class too, and unticking any one unticks it. A class with no classmates ends up
                // checked. Returning false leaves the click unconsumed.
                boolean isCheck = classes.get(groupPosition).getClassbaby()
                        .get(childPosition).getIsCheck();
                classes.get(groupPosition).getClassbaby().get(childPosition)
                        .setIsCheck(!isCheck);
                boolean classIsCheck = true;
                for (Classmate item : classes.get(groupPosition).getClassbaby()) {
                    if (!item.getIsCheck()) {
                        classIsCheck = false;
                        break;
                    }
                }
                classes.get(groupPosition).setIsCheck(classIsCheck);
                adapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    @Override
    public void send(View v) {
        // Homework mode posts at once with the ticked uids from getIdList, even when that list is
        // empty. Notice mode only builds the result and leaves posting to the caller.
        if (homework) {
            // 用于作业发送
            String ID = getIdList();
            // 发送作业操作
            creatgroup(ID);
        } else {
            // 获取系统时间(注意：月份需要＋1才是现在的时间)
            Calendar time = Calendar.getInstance();
            // Calendar.MONTH counts from 0, hence the +1. The parts are not zero-padded and the
            // milliseconds follow a third colon, so 9:05:03.040 becomes "9:5:3:40".
            int YY = time.get(Calendar.YEAR);
            int MM = time.get(Calendar.MONTH) + 1;
            int DD = time.get(Calendar.DATE);
            int HH = time.get(Calendar.HOUR_OF_DAY);
            int mm = time.get(Calendar.MINUTE);
            int SS = time.get(Calendar.SECOND);
            int Mi = time.get(Calendar.MILLISECOND);
            StringBuilder date = new StringBuilder(YY + "").append("-")
                    .append(MM).append("-").append(DD).append(" ").append(HH)
                    .append(":").append(mm).append(":").append(SS).append(":")
                    .append(Mi);
            // 获取选择的班级和ID
            getIsCheck();
            // 去除后面的逗号
            if (readID.length() != 0) {
                // Drops the trailing comma that getIsCheck leaves, so "7,9," becomes "7,9".
                readID.deleteCharAt(readID.length() - 1);
            }

            String nameList = getNameList();
            String idList = getIdList();
            // 考虑空状态
            if (!TextUtils.isEmpty(nameList) || !TextUtils.isEmpty(idList)) {
                namebuffer = new StringBuffer();
                for (int i = 0; i < classList.size(); i++) {
                    namebuffer.append(classList.get(i));
                    namebuffer.append(",");
                }
                if (namebuffer.length() != 0) {
                    namebuffer.deleteCharAt(namebuffer.length() - 1);
                }
                // Intent
                Intent data = new Intent();
                data.putExtra("idList", readID.toString());
                data.putExtra("sendTime", date.toString());
                // The caller posts on result 2 with idList and sendTime; any result other than
                // RESULT_CANCELED makes it send.
                setResult(2, data);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "还没选择要发送的人呀", Toast.LENGTH_SHORT).show();
            }
        }

        super.send(v);
    }

    /**
     * 用于网络所需的已选中的名字
     */
    public String getNameList() {
        // Joins getBabyname of every ticked classmate across all classes with commas and removes
        // the trailing comma; the result is empty when nothing is ticked.
        StringBuffer name = new StringBuffer();
        for (MultipleClassEntry item : classes) {
            List<Classmate> newclassbaby = item.getClassbaby();
            for (Classmate item2 : newclassbaby) {
                if (item2.getIsCheck()) {
                    name.append(item2.getBabyname());
                    name.append(",");
                }
            }
        }
        // 去除后面的逗号
        if (name.length() != 0) {
            name.deleteCharAt(name.length() - 1);
        }
        return name.toString();
    }

    /**
     * 用于网络登陆的已选中的ID
     */
    private String getIdList() {
        // Walks the classes the same way as getNameList but joins getUid, so ticked uids 7 and 9
        // give "7,9".
        StringBuffer name = new StringBuffer();
        for (MultipleClassEntry item : classes) {
            List<Classmate> newclassbaby = item.getClassbaby();
            for (Classmate item2 : newclassbaby) {
                if (item2.getIsCheck()) {
                    name.append(item2.getUid() + "");
                    name.append(",");
                }
            }

        }
        // 去除后面的逗号
        if (name.length() != 0) {
            name.deleteCharAt(name.length() - 1);
        }
        return name.toString();
    }

    public void getIsCheck() {
        // For a checked class, appends every uid regardless of each classmate's own flag; for an
        // unchecked class, appends only the ticked uids. Each uid is followed by a comma.
        for (int i = 0; i < classes.size(); i++) {
            if (classes.get(i).getIsCheck()) {
                List<Classmate> newclassbaby = classes.get(i).getClassbaby();
                for (int j = 0; j < newclassbaby.size(); j++) {
                    readID.append(newclassbaby.get(j).getUid() + ",");
                }
            } else {
                List<Classmate> newclassbaby = classes.get(i).getClassbaby();
                for (int j = 0; j < newclassbaby.size(); j++) {
                    if (newclassbaby.get(j).getIsCheck()) {
                        readID.append(newclassbaby.get(j).getUid() + ",");
                    }
                }
            }
        }
    }

    /**
     * 作业发布
     */
    public void creatgroup(String homeworkid) {

        // Posts sid, sname, rid, comid, content, type, status "2" and synnum
        // (getComid()|getPassword()). The flag is the text between the second '>' and the next
        // '<'. "1" shows a success toast and finishes with result 1, "0" shows a failure toast and
        // stays, and any other flag only calls dismissProgressDialog.
        RequestParams params = new RequestParams();
        // sid,sname,rid,comid,content ,status,type
        params.addBodyParameter("sid", app.getUid());
        params.addBodyParameter("sname", app.getUname());
        params.addBodyParameter("rid", homeworkid);
        params.addBodyParameter("comid", app.getComid());
        params.addBodyParameter("content", primaryhomework);
        params.addBodyParameter("type", homeworkcourse);
        params.addBodyParameter("status", "2");
        StringBuilder synnum = new StringBuilder(app.getComid() + "").append(
                "|").append(app.getPassword());
        params.addBodyParameter("synnum", synnum.toString());

        HttpUtils utils = new HttpUtils();
        String url = "http://app.service.example/LBBService.asmx/InsertStudentWork";
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dismissProgressDialog();
                Toast.makeText(SendNoticeTypeActivity.this, "作业发布失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                String result = responseInfo.result;
                /*
                 * 返回数据 <int ...>1</int> 1 为 成功
				 */
                int index = result.indexOf(">");
                result = result.substring(result.indexOf(">", index + 1) + 1);
                String flag = result.substring(0, result.indexOf("<"));
                if (flag.equals("1")) {
                    Toast.makeText(SendNoticeTypeActivity.this, "作业发布成功", Toast.LENGTH_SHORT).show();
                    setResult(1);
                    finish();
                } else if (flag.equals("0")) {
                    Toast.makeText(SendNoticeTypeActivity.this, "作业发布失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private class MyAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return classes.get(groupPosition).getClassbaby().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The id is the product of the positions, so ids are not unique: (0,5) and (3,0) both
            // give 0. hasStableIds returns false.
            return groupPosition * childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates the row and builds a ViewHolder only for a new row; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.layout_send_notice_contacts_child, null);

                holder = new ViewHolder();
                holder.image = (CircleImageView) convertView
                        .findViewById(R.id.child_pro);
                // Sets the avatar size through DisplayUtil.dip2px with the display density, only
                // when the row is inflated; recycled rows keep these params.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
                DisplayMetrics dm = new DisplayMetrics();
                Display display = getWindowManager().getDefaultDisplay();
                display.getMetrics(dm);

                //设置Width
                params.width = DisplayUtil.dip2px(45, dm.density);
                //设置Height
                params.height = DisplayUtil.dip2px(45, dm.density);

                holder.name = (TextView) convertView
                        .findViewById(R.id.child_name);
                holder.img_check = (ImageView) convertView
                        .findViewById(R.id.child_check);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            imageLoader.displayImage(classes.get(groupPosition).getClassbaby()
                    .get(childPosition).getImageurl(), holder.image, options);
            holder.name.setText(classes.get(groupPosition).getClassbaby()
                    .get(childPosition).getBabyname());
            // The check image's enabled state follows the classmate's flag. Every bind resets the
            // image, name and this state, so a recycled row shows its current child.
            holder.img_check.setEnabled(classes.get(groupPosition)
                    .getClassbaby().get(childPosition).getIsCheck());
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Returns 0 when the class list is null or empty, or when the group or its classmate
            // list is null.
            if (classes != null && classes.size() > 0) {
                if (classes.get(groupPosition) != null
                        && classes.get(groupPosition).getClassbaby() != null
                        && classes.get(groupPosition).getClassbaby().size() > 0) {
                    return classes.get(groupPosition).getClassbaby().size();
                }
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return classes.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // Groups are the class list entries in order, and getGroupId is simply the position.
            return classes.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.layout_send_notice_contacts_group, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.group_text);
            ImageView img_check = (ImageView) convertView.findViewById(R.id.group_check);
            textView.setText(classes.get(groupPosition).getClassname());
            if (classes != null && classes.size() > 0
                    && classes.get(groupPosition) != null
                    && classes.get(groupPosition).getClassbaby() != null) {
                classes.get(groupPosition).getClassbaby().size();
            }
            // Each draw of a checked group adds its name to classList, so redraws can add the same
            // name again until a group click clears the list.
            if (classes.get(groupPosition).getIsCheck()) {
                img_check.setImageResource(R.drawable.img_check);
                // 班级集合
                classList.add(classes.get(groupPosition).getClassname());
            } else {
                img_check.setImageResource(R.drawable.img_uncheck);
            }
            // A new listener is set on every bind, so a recycled row toggles the group it now
            // shows. The click flips the class flag, sets all its classmates to the new value,
            // clears classList and redraws, and the checked groups then add themselves again.
            img_check.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    final boolean isCheck = classes.get(groupPosition)
                            .getIsCheck();
                    classes.get(groupPosition).setIsCheck(!isCheck);
                    List<Classmate> newclassbaby = classes.get(groupPosition)
                            .getClassbaby();
                    for (Classmate item : newclassbaby) {
                        item.setIsCheck(!isCheck);
                    }
                    classList.clear();
                    MyAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Must return true, because ExpandableListView calls the child click listener only for
            // selectable children.
            return true;
        }

        /**
         * Caches the row's avatar, name and check views so that getChildView skips findViewById
         * when a row is reused.
         */
        class ViewHolder {
            CircleImageView image;
            TextView name;
            ImageView img_check;
        }

    }

}
