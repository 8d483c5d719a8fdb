/*
 * Runs the app's only screen. It loads the font, builds the mode pager, the colour buttons and
 * three popup pickers (preset texts, pictures, faces), and draws the result on fanView. Colour,
 * picture and mode changes are also written as commands through the shared bluetoothState. The
 * display state lives in fields (fanText, textColor and colorIndex, picture, fanMode and
 * modePosition) that the listeners read and update, so the pager callback, the arrow buttons and
 * the colour listener all redraw from the same values. Sending text picks an encoding from the
 * bluetoothState channel, and handler reports the progress of a long send to a dialog.
 */
package com.cyleto.textfan.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyleto.textfan.R;
import com.cyleto.textfan.adapter.BaseRecyclerAdapter;
import com.cyleto.textfan.adapter.CommonViewHolder;
import com.cyleto.textfan.adapter.FragmentListPagerAdapter;
import com.cyleto.textfan.adapter.MultiTypeAdapter;
import com.cyleto.textfan.adapter.ViewTypeSelector;
import com.cyleto.textfan.base.AppContext;
import com.cyleto.textfan.base.BaseActivity;
import com.cyleto.textfan.model.BluetoothState;
import com.cyleto.textfan.dialog.ProgressDialogFragment;
import com.cyleto.textfan.ble.DividerItemDecoration;
import com.cyleto.textfan.ble.MessageSender;
import com.cyleto.textfan.ble.PopupHelper;
import com.cyleto.textfan.ble.TextEncoder;
import com.cyleto.textfan.view.CustomFrameLayout;
import com.cyleto.textfan.view.CustomViewPager;
import com.cyleto.textfan.view.TextFanView;
import com.cyleto.textfan.view.TextInputEdit;

import java.util.ArrayList;
import java.util.List;

/**
 * 主activity,用于控制所有的业务逻辑
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 从assets加载数据
        AppContext.getInstance().fontLoader.loadFont(getAssets());

        // initViews must run first: it sets bluetoothState, which loadFaces in setupFaceList uses,
        // and viewPager, which setupModePager needs. The font library above is loaded before any
        // channel 11 send reads it.
        initViews();
        setupInternalTextList();
        setupPictureList();
        setupFaceList();
        setupModePager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on each resume rather than once in onCreate. Each call hands inputEdit a new
        // listener that copies the text into fanText and redraws fanView.
        bindInputCallback();
    }

    /**
     * Shared connection state from AppContext, set in initViews. Every colour, picture, mode and
     * text command in this class goes through its writeValue.
     */
    private BluetoothState bluetoothState;

    // 结果显示区域和其周边的ui组件
    private TextFanView fanView;
    private ImageView faceBtn, pictureBtn, searchBtn, internalTextBtn, instructionBtn, leftBtn, rightBtn;
    private RadioButton redBtn, greenBtn, blueBtn, yellowBtn, indigoBtn, purpleBtn, whiteBtn;
    private RadioGroup colorGroup;
    private TextView sendBtn, titleView;

    // 滑动控制特效部分
    private CustomViewPager viewPager;
    private CustomFrameLayout frameLayout;

    // 输入文字界面
    private TextInputEdit inputEdit;

    // 各个弹出列表
    private PopupWindow internalTextPopup, picturePopup, facePopup;
    private ViewGroup internalTextPopupView, picturePopupView, facePopupView;
    private RecyclerView internalTextList, faceList, pictureList;

    // 各个recyclerview的子项adapter
    private BaseRecyclerAdapter internalTextAdapter;
    private MultiTypeAdapter faceAdapter, pictureAdapter;

    /**
     * Titles indexed by pager position 0 to 8. initViews shows entry 0, and later changes pick
     * modeTitles[modePosition] or modeTitles[i].
     */
    private String[] modeTitles;
    // 显示等待的对话框
    private ProgressDialogFragment progressDialog;

    /**
     * The result is the DrawableCompat wrapper, not the argument, so callers must draw the
     * returned drawable for the tint to show. The colour listener uses it to recolour the current
     * picture to textColor.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    // 结果显示的文字和字色，初始支持蓝色的文字
    private int colorIndex = 3;
    /**
     * colorIndex (1 to 7) and textColor change together in colorClickListener. The starting pair,
     * 3 and blue, matches the blue button's case. colorIndex itself is the byte sent as the Color
     * command.
     */
    private int textColor = Color.BLUE;
    private String fanText = "Hello Fan!";
    /**
     * onPageSelected sets fanMode to the page position plus one, so pages 0 to 8 give modes 1 to
     * 9. The arrow buttons instead pass modePosition + 1 straight to fanView.
     */
    private int fanMode = 1;
    private int modePosition = 0;

    /**
     * Stays null until selectPicture runs. Colour and mode changes redraw it only when fanView is
     * not in text mode.
     */
    private Drawable picture = null;

    /**
     * Cleared before each channel 11 send.
     */
    ArrayList<Object> pendingMessages = new ArrayList<>();

    // 其余数据及变量
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 2 is a progress update: arg1 1 sets the dialog maximum to arg2 and arg1 2 sets
            // the current progress to arg2. For example, (2, 1, 40) sets a maximum of 40. what 1
            // dismisses the dialog. Both are ignored until a channel 11 send has created
            // progressDialog.
            switch (msg.what) {
                case 2:
                    if (progressDialog != null) {
                        switch (msg.arg1) {
                            case 1:
                                progressDialog.setMaxProgress(msg.arg2);
                                break;
                            case 2:
                                progressDialog.setProgress(msg.arg2);
                                break;
                        }
                    }
                    break;
                case 1:
                    if (progressDialog != null) {
                        progressDialog.dismissDialog();
                    }
                    break;
                default:
                    break;
            }


        }
    };

    // 各个监听器
    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case first checks whether that colour is already chosen and returns if so, so
            // tapping the current colour again sends nothing and redraws nothing. For example,
            // tapping yellow while blue (3) is active sets colorIndex 4 and textColor YELLOW, and
            // the code below then recolours the views and sends byte 4.
            switch (v.getId()) {
                case R.id.redbtn:
                    if (colorIndex != 1) {
                        colorIndex = 1;
                        textColor = Color.RED;
                    } else {
                        return;
                    }
                    break;
                case R.id.greenbtn:
                    if (colorIndex != 2) {
                        colorIndex = 2;
                        textColor = Color.GREEN;
                    } else {
                        return;
                    }
                    break;
                case R.id.bluebtn:
                    if (colorIndex != 3) {
                        colorIndex = 3;
                        textColor = Color.BLUE;
                    } else {
                        return;
                    }
                    break;
                case R.id.yellowbtn:
                    if (colorIndex != 4) {
                        colorIndex = 4;
                        textColor = Color.YELLOW;
                    } else {
                        return;
                    }
                    break;
                case R.id.indigobtn:
                    if (colorIndex != 5) {
                        colorIndex = 5;
                        textColor = Color.CYAN;
                    } else {
                        return;
                    }
                    break;
                case R.id.purplebtn:
                    if (colorIndex != 6) {
                        colorIndex = 6;
                        textColor = Color.MAGENTA;
                    } else {
                        return;
                    }
                    break;
                case R.id.whitebtn:
                    if (colorIndex != 7) {
                        colorIndex = 7;
                        textColor = Color.WHITE;
                    } else {
                        return;
                    }
                    break;
            }
            inputEdit.setTextColor(textColor);
            fanView.setTextColor(textColor);
            // In picture mode the stored picture is tinted with the new colour and redrawn at the
            // current fanMode.
            if (!fanView.isTextMode()) {
                fanView.setDrawable(tintDrawable(picture, textColor), fanMode);
            }
            // 发送颜色变换指令
            bluetoothState.writeValue("Color", new byte[]{(byte) (colorIndex)});
        }
    };

    /**
     * Face strings from R.array.faceitem in resource order. encodeText turns each face's index
     * into its byte code, so the order matters.
     */
    private ArrayList<String> faces = new ArrayList<>();

    // 简单编码过程，将输入的字符编码后发送出去
    private byte[] encodeText(String input) {
        int length = input.length();
        String temp;
        byte[] encode = new byte[length];
        // Works one UTF-16 char at a time, so the output length equals input.length(). A char
        // found in faces becomes 255 minus its index: index 0 gives 255 and index 2 gives 253. Any
        // other char becomes the first byte of its default-charset encoding, and the rest of a
        // multi-byte encoding is not included.
        for (int i = 0; i < length; i++) {
            temp = input.substring(i, i + 1);
            // 检查是否是表情符号
            if (faces.contains(temp)) {
                encode[i] = (byte) (255 - faces.indexOf(temp));
            } else {
                encode[i] = temp.getBytes()[0];
            }
        }
        return encode;
    }

    private void selectPicture(int position) {
        // Positions 0 to 5 each load one icon, as a vector drawable from API 21 on and as a mipmap
        // before that. Any other position leaves picture as it was but still redraws it and sends
        // that position.
        switch (position) {
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    picture = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_icon_one, this.getTheme());
                } else {
                    picture = getResources().getDrawable(R.mipmap.ic_icon_one);
                }
                break;
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    picture = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_icon_two, this.getTheme());
                } else {
                    picture = getResources().getDrawable(R.mipmap.ic_icon_two);
                }
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    picture = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_icon_three, this.getTheme());
                } else {
                    picture = getResources().getDrawable(R.mipmap.ic_icon_three);
                }
                break;
            case 3:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    picture = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_icon_four, this.getTheme());
                } else {
                    picture = getResources().getDrawable(R.mipmap.ic_icon_four);
                }
                break;
            case 4:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    picture = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_icon_five, this.getTheme());
                } else {
                    picture = getResources().getDrawable(R.mipmap.ic_icon_five);
                }
                break;
            case 5:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    picture = VectorDrawableCompat.create(this.getResources(), R.drawable.ic_icon_six, this.getTheme());
                } else {
                    picture = getResources().getDrawable(R.mipmap.ic_icon_six);
                }
                break;
        }
        // Drawn untinted at the current fanMode. The list position itself is the single byte of
        // the Picture command.
        fanView.setDrawable(picture, fanMode);
        // 发送图片
        bluetoothState.writeValue("Picture", new byte[]{(byte) (position)});
    }

    private void initViews() {
        bluetoothState = AppContext.getInstance().bluetoothState;

        // The seven colour buttons share colorClickListener. The other buttons go to this
        // activity's onClick, which switches on the view id.
        faceBtn = findViewById(R.id.facebtn);
        faceBtn.setOnClickListener(this);
        sendBtn = findViewById(R.id.text_sendbtn);
        sendBtn.setOnClickListener(this);
        pictureBtn = findViewById(R.id.picturebtn);
        pictureBtn.setOnClickListener(this);
        searchBtn = findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        redBtn = findViewById(R.id.redbtn);
        redBtn.setOnClickListener(colorClickListener);
        greenBtn = findViewById(R.id.greenbtn);
        greenBtn.setOnClickListener(colorClickListener);
        blueBtn = findViewById(R.id.bluebtn);
        blueBtn.setOnClickListener(colorClickListener);
        yellowBtn = findViewById(R.id.yellowbtn);
        yellowBtn.setOnClickListener(colorClickListener);
        indigoBtn = findViewById(R.id.indigobtn);
        indigoBtn.setOnClickListener(colorClickListener);
        purpleBtn = findViewById(R.id.purplebtn);
        purpleBtn.setOnClickListener(colorClickListener);
        whiteBtn = findViewById(R.id.whitebtn);
        whiteBtn.setOnClickListener(colorClickListener);
        colorGroup = findViewById(R.id.colorbtn_group);

        internalTextBtn = findViewById(R.id.internaltext);
        internalTextBtn.setOnClickListener(this);

        viewPager = findViewById(R.id.text_viewpager);
        fanView = findViewById(R.id.text_fan);
        titleView = findViewById(R.id.title_center);
        modeTitles = getResources().getStringArray(R.array.mode_title);
        // The first title matches pager position 0, which is the initial modePosition.
        titleView.setText(modeTitles[0]);

        inputEdit = findViewById(R.id.input_content);
        instructionBtn = findViewById(R.id.instruction_btn);
        instructionBtn.setOnClickListener(this);
        // The input starts in the initial textColor, so it is blue like colorIndex 3.
        inputEdit.setTextColor(textColor);

        frameLayout = findViewById(R.id.framelayout);
        leftBtn = findViewById(R.id.left);
        leftBtn.setOnClickListener(this);
        rightBtn = findViewById(R.id.right);
        rightBtn.setOnClickListener(this);

    }

    private void bindInputCallback() {
        inputEdit.setCallBack(new TextInputEdit.InputListener() {
            @Override
            public void onInputChanged(String text) {
                fanText = text;
                // Each change is stored in fanText so that later mode switches redraw the latest
                // text. Empty text is drawn with mode 1 rather than the current fanMode.
                if (!text.equals("")) {
                    fanView.setText(text, fanMode);
                } else {
                    fanView.setText("", 1);
                }
            }
        });
    }

    private void setupModePager() {

        List<Fragment> fragments = new ArrayList<Fragment>();
        // Builds nine fragments with mode arguments 1 to 9, so pager position i shows mode i + 1.
        for (int i = 0; i < 9; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("mode", i + 1);
            FanFragment fragment = new FanFragment();
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), this, fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Keeps the title, modePosition and fanMode in step with the page, then redraws
                // the text or the picture at the new mode. The ShowResult byte is fanMode - 1,
                // which is the page index: page 4 sends 4.
                titleView.setText(modeTitles[i]);
                modePosition = i;
                fanMode = i + 1;
                if (fanView.isTextMode()) {
                    fanView.setText(fanText, fanMode);
                } else {
                    fanView.setDrawable(picture, fanMode);
                }
                // 发送模式切换指令
                bluetoothState.writeValue("ShowResult", new byte[]{(byte) (fanMode - 1)});
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // fanView is hidden while the pager sits between pages (both the offset and the
                // pixel offset are non-zero) and shown again once the page settles.
                if (v != 0 && i1 != 0) {
                    fanView.setVisibility(View.INVISIBLE);
                } else {
                    fanView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });

    }

    private ArrayList<String> loadInternalTexts() {

        ArrayList<String> internaltexts = new ArrayList<>();
        String[] items = getResources().getStringArray(R.array.internaltext);
        // Copies the resource array in order into a new list, which the adapter then holds.
        for (int i = 0; i < items.length; i++) {
            internaltexts.add(items[i]);
        }
        return internaltexts;
    }

    private void setupInternalTextList() {
        internalTextPopupView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.internaltext_list_layout, null);
        internalTextList = internalTextPopupView.findViewById(R.id.music_playlist);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        internalTextList.setLayoutManager(layoutManager);
        internalTextList.setHasFixedSize(true);
        // 添加分割线
        internalTextList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.item_divier));
        // Each row shows one preset text. Tapping it puts that text into inputEdit and closes the
        // popup. internalTextPopup is assigned in onClick when the popup is shown, which is before
        // any row can be tapped.
        internalTextAdapter = new BaseRecyclerAdapter<String>(MainActivity.this, R.layout.internaltext_item, loadInternalTexts()) {
            @Override
            public void convert(CommonViewHolder holder, final String text, int position) {
                holder.setText(R.id.internaltext, text);
                holder.setOnClickListener(R.id.internalitem_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputEdit.setText(text);
                        internalTextPopup.dismiss();
                    }
                });
            }
        };
        internalTextList.setAdapter(internalTextAdapter);
    }

    private ArrayList<Integer> loadPictureIds() {
        ArrayList<Integer> pictureIds = new ArrayList<>();
        TypedArray typedArray = getResources().obtainTypedArray(R.array.pictureitem);
        for (int i = 0; i < typedArray.length(); i++) {
            // Reads each entry as a drawable resource id, with 1 as the fallback for entries that
            // are not resources. recycle below releases the TypedArray once the ids are copied.
            pictureIds.add(typedArray.getResourceId(i, 1));
        }
        typedArray.recycle();
        return pictureIds;
    }

    private void setupPictureList() {
        picturePopupView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.picture_item_list, null);
        pictureList = picturePopupView.findViewById(R.id.picturelist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        pictureList.setLayoutManager(layoutManager);
        pictureList.setHasFixedSize(true);
        // Every item uses view type 0 and R.layout.picture_item. A click passes the list position
        // to selectPicture, so the order of R.array.pictureitem decides which selectPicture case
        // runs.
        pictureAdapter = new MultiTypeAdapter<Integer>(MainActivity.this, loadPictureIds(), new ViewTypeSelector<Integer>() {
            @Override
            public int getViewType(int position, Integer picture) {
                return 0;
            }

            @Override
            public int getLayoutId(int view_type) {
                return R.layout.picture_item;
            }
        }) {
            @Override
            public void convert(CommonViewHolder holder, Integer picture, final int position) {
                LinearLayout pictureItemLayout = holder.findView(R.id.picturel_item_layout);
                holder.setImageResource(R.id.picture_item, picture);
                pictureItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPicture(position);
                        picturePopup.dismiss();
                    }
                });
            }
        };

        // Replaces the linear layout manager set above with a five-column grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        pictureList.setLayoutManager(gridLayoutManager);
        pictureList.setAdapter(pictureAdapter);
    }

    private ArrayList<String> loadFaces() {

        // Appends to both faces and bluetoothState.getAllowedChars() on each call, so a second call
        // would duplicate entries. The returned list is the same faces list encodeText reads.
        String[] items = getResources().getStringArray(R.array.faceitem);
        for (int i = 0; i < items.length; i++) {
            faces.add(items[i]);
            bluetoothState.getAllowedChars().add(items[i]);
        }
        return faces;
    }

    private void setupFaceList() {
        facePopupView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.face_list_layout, null);
        faceList = facePopupView.findViewById(R.id.facelist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        faceList.setLayoutManager(layoutManager);
        faceList.setHasFixedSize(true);

        // 加载表情数据
        faceAdapter = new MultiTypeAdapter<String>(MainActivity.this, loadFaces(), new ViewTypeSelector<String>() {
            @Override
            public int getViewType(int position, String face) {
                return 0;
            }

            @Override
            public int getLayoutId(int view_type) {
                return R.layout.face_item;
            }
        }) {
            @Override
            public void convert(CommonViewHolder holder, final String face, int position) {
                LinearLayout faceItemLayout = holder.findView(R.id.face_item_layout);
                holder.setText(R.id.face_item, face);
                // Tapping a face appends it to the input instead of replacing the text, then
                // closes the popup.
                faceItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputEdit.append(face);
                        facePopup.dismiss();
                    }
                });
            }
        };

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        faceList.setLayoutManager(gridLayoutManager);
        faceList.setAdapter(faceAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                // Steps one mode back. At position 0 it stays at 0 and does nothing else.
                // Otherwise fanView is redrawn at modePosition + 1, the pager moves, and
                // ShowResult gets modePosition: from 3 it moves to 2 and sends 2. The title is set
                // here only in text mode.
                modePosition = modePosition - 1;
                if (modePosition < 0) modePosition = 0;
                else {
                    if (fanView.isTextMode()) {
                        titleView.setText(modeTitles[modePosition]);
                        fanView.setText(fanText, modePosition + 1);
                    } else {
                        fanView.setDrawable(picture, modePosition + 1);
                    }
                    viewPager.setCurrentItem(modePosition);
                    bluetoothState.writeValue("ShowResult", new byte[]{(byte) modePosition});
                }
                break;
            case R.id.right:
                // Mirrors the left case with an upper bound of 8, the last of the nine pages. From
                // 8 nothing changes; from 5 it moves to 6 and sends 6.
                modePosition = modePosition + 1;
                if (modePosition > 8) modePosition = 8;
                else {
                    if (fanView.isTextMode()) {
                        titleView.setText(modeTitles[modePosition]);
                        fanView.setText(fanText, modePosition + 1);
                    } else {
                        fanView.setDrawable(picture, modePosition + 1);
                    }
                    viewPager.setCurrentItem(modePosition);
                    bluetoothState.writeValue("ShowResult", new byte[]{(byte) modePosition});
                }
                break;
            case R.id.internaltext:
                // Each popup field is reassigned with the window PopupHelper returns, and the row
                // click handlers later dismiss that window.
                internalTextPopup = PopupHelper.showBottomPopup(this, internalTextPopupView, internalTextBtn);
                break;
            case R.id.facebtn:
                facePopup = PopupHelper.showBottomPopup(this, facePopupView, faceBtn);
                break;
            case R.id.picturebtn:
                picturePopup = PopupHelper.showBottomPopup(this, picturePopupView, pictureBtn);
                break;
            case R.id.text_sendbtn:
                // Nothing is sent for empty input. The bluetoothState channel picks the format.
                // Channel 7 sends encodeText's one byte per char. Channel 11 renders the text to
                // dot-matrix bytes with the loaded typeface and hands them to MessageSender
                // together with handler and the char count. Any other channel sends nothing.
                if (!inputEdit.getText().toString().equals("")) {
                    switch (AppContext.getInstance().bluetoothState.getChannel()) {
                        case 7:
                            bluetoothState.writeValue("InputText", encodeText(inputEdit.getText().toString()));
                            break;
                        case 11:
                            String dataInput = inputEdit.getText().toString();
                            // progressDialog is created and shown before the send starts, so the
                            // handler's progress updates and its dismissal have a dialog to act
                            // on.
                            progressDialog = new ProgressDialogFragment();
                            progressDialog.show(getFragmentManager(), "showprogress");

                            pendingMessages.clear();
                            byte[] data = TextEncoder.toDotMatrixBytes(dataInput, AppContext.getInstance().fontLoader.getTypeface());
                            MessageSender message = new MessageSender("InputText", data, handler, dataInput.length());
                            message.send();
                            break;
                    }
                }
                break;
            case R.id.search_btn:
                startActivity(new Intent(this, SearchBTActivity.class));
                break;
            case R.id.instruction_btn:
                startActivity(new Intent(this, InstructionActivity.class));
                break;
        }
    }
}
