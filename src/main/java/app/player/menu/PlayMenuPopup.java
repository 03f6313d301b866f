/*
 * Bottom menu popup for the player: a row of radio buttons picks a category, a flexbox list below
 * shows that category's options, and clicking one reports the category number, position and label
 * to OnMenuSelectListener. Category numbers depend on whether episodes exist: with episodes 0 is
 * episode, 1 source, 2 audio, 3 speed, 4 aspect, 5 more; without them the episode button is hidden
 * and each later one shifts down by one. selectedIndexes keeps the chosen position per category
 * number, and onFocusChange, the item click handler, focusCurrentButton and showWithData all use
 * this same mapping. The popup dismisses itself 10 seconds after the last focus change or adapter
 * item click.
 */
package app.player.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.focus.ItemClickListener;
import app.focus.KeyInterceptListener;

import com.lanvelor.R;
import com.lanvelor.adapter.PlayMenuAdapter;
import com.lanvelor.model.DramaDetailBean;
import com.lanvelor.view.TvRecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class PlayMenuPopup extends PopupWindow implements View.OnFocusChangeListener, View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private TvRecyclerView optionList;
    private RadioButton sourceButton;
    private View contentView;
    private RadioButton audioButton;
    private RadioButton aspectButton;
    private RadioButton moreButton;
    private RadioButton speedButton;
    private RadioButton episodeButton;
    /**
     * Play source labels; an entry containing "_cur" marks the current source and is shown with
     * that suffix but reported without it.
     */
    private List<String> sourceNames;
    /**
     * Audio track labels built in showWithData, with "und" tracks renamed; "_cur" marks the
     * current track as for sources.
     */
    private List<String> audioTrackNames;
    /**
     * Aspect labels, built on the first show with four entries.
     */
    private List<String> aspectNames;
    private List<String> speedNames;
    /**
     * Episode numbers as text; whether it is empty decides the category numbering everywhere.
     * onFocusChange reads its size with no null check, so showWithData must run before any button
     * gains focus.
     */
    private List<String> episodeNames;
    private PlayMenuAdapter menuAdapter;
    private OnMenuSelectListener listener;

    /**
     * Current category number under the episode-dependent mapping; set by onFocusChange and kept
     * across shows, so showWithData refocuses the button of the last category used.
     */
    private int category;

    /**
     * Inflates the layout, sets this popup as focus listener on all six buttons, sizes their
     * icons, makes the popup full width and margin_148 high, and wires the option list's adapter
     * and key handling. Only the more button also gets a click listener.
     */
    public PlayMenuPopup(final Context context, OnMenuSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // 设置布局的参数&解析布局
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater
                .inflate(R.layout.popup_play_menu, null);
        setContentView(contentView);
        sourceButton = contentView.findViewById(R.id.source_button);
        sourceButton.setOnFocusChangeListener(this);
        audioButton = contentView.findViewById(R.id.audio_button);
        audioButton.setOnFocusChangeListener(this);

        speedButton = contentView.findViewById(R.id.speed_button);
        speedButton.setOnFocusChangeListener(this);
        aspectButton = contentView.findViewById(R.id.aspect_button);
        aspectButton.setOnFocusChangeListener(this);
        episodeButton = contentView.findViewById(R.id.episode_button);
        episodeButton.setOnFocusChangeListener(this);
        moreButton = contentView.findViewById(R.id.more_button);
        moreButton.setOnFocusChangeListener(this);
        moreButton.setOnClickListener(this);
        RadioGroup buttonGroup = contentView.findViewById(R.id.button_group);
        optionList = contentView.findViewById(R.id.option_list);

        Drawable sourceDrawable = context.getDrawable(R.drawable.playsource);
        // The source icon is a margin_15 square; the other five icons are margin_12 squares.
        sourceDrawable.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.margin_15), (int) context.getResources().getDimension(R.dimen.margin_15));
        sourceButton.setCompoundDrawables(sourceDrawable, null, null, null);

        Drawable audioDrawable = context.getDrawable(R.drawable.playeraudio);
        audioDrawable.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.margin_12), (int) context.getResources().getDimension(R.dimen.margin_12));
        audioButton.setCompoundDrawables(audioDrawable, null, null, null);

        Drawable speedDrawable = context.getDrawable(R.drawable.playerspeed);
        speedDrawable.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.margin_12), (int) context.getResources().getDimension(R.dimen.margin_12));
        speedButton.setCompoundDrawables(speedDrawable, null, null, null);

        Drawable aspectDrawable = context.getDrawable(R.drawable.playeraspect);
        aspectDrawable.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.margin_12), (int) context.getResources().getDimension(R.dimen.margin_12));
        aspectButton.setCompoundDrawables(aspectDrawable, null, null, null);

        Drawable episodeDrawable = context.getDrawable(R.drawable.playselectionepisode);
        episodeDrawable.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.margin_12), (int) context.getResources().getDimension(R.dimen.margin_12));
        episodeButton.setCompoundDrawables(episodeDrawable, null, null, null);

        Drawable moreDrawable = context.getDrawable(R.drawable.playmore);
        moreDrawable.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.margin_12), (int) context.getResources().getDimension(R.dimen.margin_12));
        moreButton.setCompoundDrawables(moreDrawable, null, null, null);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight((int) context.getResources().getDimension(R.dimen.margin_148));

        this.setAnimationStyle(R.style.PopupAnimation);
        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        this.setBackgroundDrawable(contentView.getResources().getDrawable(R.drawable.selectbutton_backdrop_lineartocolor_drawable));
        // Focusable so views inside the popup window can take focus and receive D-pad keys.
        setFocusable(true);
        setOutsideTouchable(true);

        setTouchable(true);


        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss

                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                    // Only ACTION_OUTSIDE is consumed; every other touch goes on to the popup as
                    // usual.
                    return true;
                }
                return false;

            }
        });

        // Ten fixed speed labels; index 3 is "1.0x", the position showWithData marks by default
        // for the speed category.
        speedNames = new ArrayList<>();
        speedNames.add("0.25x");
        speedNames.add("0.5x");
        speedNames.add("0.75x");
        speedNames.add("1.0x");
        speedNames.add("1.25x");
        speedNames.add("1.5x");
        speedNames.add("1.75x");
        speedNames.add("2.0x");
        speedNames.add("2.5x");
        speedNames.add("3.0x");


        menuAdapter = new PlayMenuAdapter();
        menuAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            // Marks the clicked option, records it in selectedIndexes under the current category,
            // moves focus to it, then reports category, position and a label. Source and audio
            // labels lose "_cur" and everything after it, so "line2_cur" is reported as "line2".
            // The more category sends nothing from here; the more button reports through onClick.
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                menuAdapter.setSelectedPosition(position);
                selectedIndexes[category] = position;// 记录当前种类下被选中的item的索引
                focusItemAt(selectedIndexes[category]);//给被选中的item获取焦点
                // The two branch sets do the same work with category numbers shifted by one,
                // matching the episode-dependent mapping.
                if (episodeNames != null && episodeNames.size() > 0) {
                    if (category == 0) {//如果当前种类是剧集选择，点击后，应该播放其对应的剧集
                        listener.onMenuItemSelected(category, position, episodeNames.get(position));
                    } else if (category == 1) {//如果当前种类是播放源选择，点击后，应该播放其对应的url
                        String key = sourceNames.get(position);
                        key = key.contains("_cur") ? key.substring(0, key.indexOf("_cur")) : key;
                        listener.onMenuItemSelected(category, position, key);
                    } else if (category == 2) {//如果当前种类是语言选择，点击后，应该播放各自的语言
                        String key = audioTrackNames.get(position);
                        key = key.contains("_cur") ? key.substring(0, key.indexOf("_cur")) : key;
                        listener.onMenuItemSelected(category, position, key);
                    } else if (category == 3) {//如果当前种类是语速选择，点击后，应该设置为各自的语速
                        listener.onMenuItemSelected(category, position, speedNames.get(position));
                    } else if (category == 4) {//如果当前种类是比例选择，点击后，应该设置为各自的比例
                        listener.onMenuItemSelected(category, position, aspectNames.get(position));
                    }
                } else {
                    if (category == 0) {//如果当前种类是播放源选择，点击后，应该播放其对应的url
                        String key = sourceNames.get(position);
                        key = key.contains("_cur") ? key.substring(0, key.indexOf("_cur")) : key;
                        listener.onMenuItemSelected(category, position, key);
                    } else if (category == 1) {//如果当前种类是语言选择，点击后，应该播放各自的语言
                        String key = audioTrackNames.get(position);
                        key = key.contains("_cur") ? key.substring(0, key.indexOf("_cur")) : key;
                        listener.onMenuItemSelected(category, position, key);
                    } else if (category == 2) {//如果当前种类是语速选择，点击后，应该设置为各自的语速
                        listener.onMenuItemSelected(category, position, speedNames.get(position));
                    } else if (category == 3) {//如果当前种类是比例选择，点击后，应该设置为各自的比例
                        listener.onMenuItemSelected(category, position, aspectNames.get(position));
                    }
                }
            }
        });
        // Each ItemClickListener call from the adapter restarts the 10-second dismiss timer.
        menuAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                resetDismissTimer();
            }
        });
        // Options are laid out in rows by the flexbox layout manager.
        optionList.setLayoutManager(new FlexboxLayoutManager(context, FlexDirection.ROW));
        optionList.setAdapter(menuAdapter);

        optionList.setOnInterceptListener(new KeyInterceptListener() {
            // On a DPAD_DOWN key-down, when FocusFinder finds no view below the focused option,
            // focus returns to the current category's button. False is returned in every case, so
            // the list still handles the key itself.
            @Override
            public boolean onInterceptKey(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) { //下
                        View lastFocusView = optionList.findFocus();
                        //判断是否是全局中最后一个childView,如果是，我将无法交出焦点给谁，我自己就解决了吧
                        View nextFocus = FocusFinder.getInstance().findNextFocus(optionList, lastFocusView, View.FOCUS_DOWN);
                        if (nextFocus == null) {//说明全局中当前View没有在按下方向上的兄弟View了，我就自己给出焦点吧
                            focusCurrentButton();
                        }
                    }
                }

                return false;
            }

            @Override
            public void onKeyBefore(int position) {

            }

            @Override
            public boolean onKeyAfter(KeyEvent event) {
                return false;
            }
        });

    }


    /**
     * One selected position per category number; six slots cover the six numbers used with
     * episodes, and slot 5 goes unused without them.
     */
    private int[] selectedIndexes = {0, 0, 0, 0, 0, 0};// 对应着6种大类的item的索引数组

    /**
     * Requests focus on the button matching category under the current numbering; without episodes
     * it also hides the episode button, and category 5 exists only with episodes.
     */
    private void focusCurrentButton() {
        if (episodeNames != null && episodeNames.size() > 0) {

            if (category == 0) {
                episodeButton.requestFocus();
            } else if (category == 1) {
                sourceButton.requestFocus();
            } else if (category == 2) {
                audioButton.requestFocus();
            } else if (category == 3) {
                speedButton.requestFocus();
            } else if (category == 4) {
                aspectButton.requestFocus();
            } else if (category == 5) {
                moreButton.requestFocus();
            }
        } else {
            episodeButton.setVisibility(View.GONE);
            if (category == 0) {
                sourceButton.requestFocus();
            } else if (category == 1) {
                audioButton.requestFocus();
            } else if (category == 2) {
                speedButton.requestFocus();
            } else if (category == 3) {
                aspectButton.requestFocus();
            } else if (category == 4) {
                moreButton.requestFocus();
            }
        }

    }

    /**
     * Posted to the list's message queue, so it runs after the current click handling returns; if
     * the option at position is not laid out, findViewByPosition returns null and focus stays
     * where it is.
     */
    private void focusItemAt(final int position) {
        optionList.post(new Runnable() {
            @Override
            public void run() {
                if (optionList.getLayoutManager().findViewByPosition(position) != null) {
                    optionList.getLayoutManager().findViewByPosition(position).requestFocus();
                }
            }
        });
    }

    /**
     * Created with no arguments, so it uses the Looper of the thread that builds the popup.
     */
    private Handler handler = new Handler();
    private Runnable dismissTask = new Runnable() {
        public void run() {
            dismiss();
        }
    };

    /**
     * Removes any pending dismiss before posting a new one, so only the latest call counts:
     * dismiss runs 10000 ms after it.
     */
    private void resetDismissTimer() {
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, 10000);
    }

    /**
     * @param parent
     * @param gravity      显示位置
     * @param playUrls
     * @param audioTracks
     * @param videoInfos
     */
    public void showWithData(View parent, int gravity, List<String> playUrls, List<String> audioTracks, List<DramaDetailBean.VideoInfosDTO> videoInfos) {
        // Shown at offset 0,0 with the given gravity before the lists are filled; on later calls
        // any list that already has entries keeps them and the new argument for it is ignored.
        super.showAtLocation(parent, gravity, 0, 0);
        // 各列表只在为空时填充数据

        if (episodeNames==null||episodeNames.size()==0) {
            // With no episodes this block runs on every call; the speed slot selectedIndexes[2]
            // gets its default 3 ("1.0x") on the first call only, so a chosen speed stays marked.
            boolean firstShow = episodeNames == null;
            episodeNames = new ArrayList<>();
            if (videoInfos != null) {
                for (DramaDetailBean.VideoInfosDTO info : videoInfos) {
                    episodeNames.add(info.getEpisode() + "");
                }
            }

            if (episodeNames != null && episodeNames.size() > 0) {
                // With episodes the speed slot is 3, and index 3 of speedNames is "1.0x".
                selectedIndexes[3] = 3;
            } else if (firstShow) {
                selectedIndexes[2] = 3;
            }
        }

        if (sourceNames==null||sourceNames.size()==0) {
            // sourceNames refers to the playUrls list itself, so the entry added next is appended
            // to the caller's list and the loop below also runs over it; playUrls must not be
            // null.
            sourceNames = playUrls;
            if (playUrls.size() > 0) {
                // The final R.string.q_dsq entry is added only when there is at least one URL.
                sourceNames.add(context.getResources().getString(R.string.q_dsq));
            }
            for (int i = 0; i < playUrls.size(); i++) {
                // The first URL containing "_cur" becomes the selected source: slot 1 with
                // episodes, slot 0 without. Example: for [a, b_cur] with episodes,
                // selectedIndexes[1] becomes 1.
                if (playUrls.get(i).contains("_cur")) {
                    if (episodeNames != null && episodeNames.size() > 0) {
                        selectedIndexes[1] = i;
                    } else {
                        selectedIndexes[0] = i;
                    }
                    break;
                }
            }

        }

        if (audioTrackNames==null||audioTrackNames.size()==0) {
            audioTrackNames = new ArrayList<>();
            if (audioTracks != null) {
                for (int i = 0; i < audioTracks.size(); i++) {
                    // A track containing "und" has it replaced by the R.string.yuyin text, a space
                    // and the 1-based track number, so the track at index 2 gets number 3.
                    if (audioTracks.get(i).contains("und")) {
                        audioTrackNames.add(audioTracks.get(i).replace("und", context.getString(R.string.yuyin) + " " + (i + 1)));
                    } else {
                        audioTrackNames.add(audioTracks.get(i));
                    }
                }
            }

            // Scans the raw audioTracks rather than the renamed labels; positions still match
            // because each track yields exactly one label.
            for (int i = 0; audioTracks != null && i < audioTracks.size(); i++) {
                if (audioTracks.get(i).contains("_cur")) {
                    if (episodeNames != null && episodeNames.size() > 0) {
                        selectedIndexes[2] = i;
                    } else {
                        selectedIndexes[1] = i;
                    }
                    break;
                }
            }

        }

        // Runs on every call: the source and audio buttons are hidden while their lists are empty.
        if (sourceNames.size() == 0) {
            sourceButton.setVisibility(View.GONE);
        } else {
            sourceButton.setVisibility(View.VISIBLE);
        }
        if (audioTrackNames.size() == 0) {
            audioButton.setVisibility(View.GONE);
        } else {
            audioButton.setVisibility(View.VISIBLE);
        }


        if (aspectNames == null) {
            aspectNames = new ArrayList<>();
            aspectNames.add(context.getString(R.string.sysh));
            aspectNames.add("16:9");
            aspectNames.add("4:3");
            aspectNames.add(context.getString(R.string.okp));
        }

        // Episode button visibility follows this call's videoInfos, while numbering follows
        // episodeNames. Focus goes to the button for the category kept from the last use; when
        // focus moves, onFocusChange runs and loads that category's list.
        if (videoInfos != null && videoInfos.size() > 0) {
            episodeButton.setVisibility(View.VISIBLE);
            if (category == 0) {
                episodeButton.requestFocus();
            } else if (category == 1) {
                sourceButton.requestFocus();
            } else if (category == 2) {
                audioButton.requestFocus();
            } else if (category == 3) {
                speedButton.requestFocus();
            } else if (category == 4) {
                aspectButton.requestFocus();
            } else if (category == 5) {
                moreButton.requestFocus();
            }
        } else {
            episodeButton.setVisibility(View.GONE);
            if (category == 0) {
                sourceButton.requestFocus();
            } else if (category == 1) {
                audioButton.requestFocus();
            } else if (category == 2) {
                speedButton.requestFocus();
            } else if (category == 3) {
                aspectButton.requestFocus();
            } else if (category == 4) {
                moreButton.requestFocus();
            }
        }


    }

    /**
     * Receives the category number under the current mapping, the option position and a label; the
     * more button sends position 0 and an empty label.
     */
    public interface OnMenuSelectListener {
        /**
         * @param category   种类
         * @param position   条目索引
         * @param readableTv 点击条目的表示的中文含义
         */
        void onMenuItemSelected(int category, int position, String readableTv);
    }

    /**
     * Registered only on the more button; it reports category 5 with episodes or 4 without.
     */
    @Override
    public void onClick(View v) {
        if (episodeNames != null && episodeNames.size() > 0) {
            listener.onMenuItemSelected(5, 0, "");
        } else {
            listener.onMenuItemSelected(4, 0, "");
        }
    }

    /**
     * Maps the focused button to its category number, gives the list that category's options,
     * checks the button, marks the stored selection and restarts the dismiss timer. hasFocus is
     * not read, so the same steps also run when a button loses focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Shown first; each branch then sets it again, and the more branch hides it.
        optionList.setVisibility(View.VISIBLE);
        if (v.getId() == R.id.source_button) {//选择了播放源按钮
            if (episodeNames.size() > 0) {
                category = 1;
            } else {
                category = 0;
            }
            if (sourceNames.size() > 0) {
                optionList.setVisibility(View.VISIBLE);
            } else {
                optionList.setVisibility(View.GONE);
            }
            menuAdapter.setNewData(sourceNames);
        } else if (v.getId() == R.id.audio_button) {
            if (episodeNames.size() > 0) {
                category = 2;
            } else {
                category = 1;
            }
            if (audioTrackNames.size() > 0) {
                optionList.setVisibility(View.VISIBLE);
            } else {
                optionList.setVisibility(View.GONE);
            }
            menuAdapter.setNewData(audioTrackNames);
        } else if (v.getId() == R.id.speed_button) {
            if (episodeNames.size() > 0) {
                category = 3;
            } else {
                category = 2;
            }
            if (speedNames.size() > 0) {
                optionList.setVisibility(View.VISIBLE);
            } else {
                optionList.setVisibility(View.GONE);
            }
            menuAdapter.setNewData(speedNames);
        } else if (v.getId() == R.id.episode_button) {
            category = 0;
            if (speedNames.size() > 0) {
                optionList.setVisibility(View.VISIBLE);
            } else {
                optionList.setVisibility(View.GONE);
            }
            menuAdapter.setNewData(episodeNames);
        } else if (v.getId() == R.id.aspect_button) {

            if (episodeNames.size() > 0) {
                category = 4;
            } else {
                category = 3;
            }
            if (speedNames.size() > 0) {
                optionList.setVisibility(View.VISIBLE);
            } else {
                optionList.setVisibility(View.GONE);
            }
            menuAdapter.setNewData(aspectNames);
        } else if (v.getId() == R.id.more_button) {

            if (episodeNames.size() > 0) {
                category = 5;
            } else {
                category = 4;
            }
            // More has no options, so the list is hidden and its data stays that of the previous
            // category.
            optionList.setVisibility(View.GONE);
        }
        ((RadioButton) v).setChecked(true);

        // Example: focusing speed with episodes gives category 3 and, before any choice is made,
        // marks position 3, "1.0x".
        menuAdapter.setSelectedPosition(selectedIndexes[category]);
        resetDismissTimer();

    }


    /**
     * Adds nothing to the base call; only showWithData fills the lists.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

}
