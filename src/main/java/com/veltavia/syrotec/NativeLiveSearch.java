/*
 * Adds a search button above each of two ListViews and, when it is pressed, opens a dialog that
 * filters the titles of that list's current items and hands the chosen row back to the list.
 * attach() rewraps both lists and wires D-pad focus between the two buttons and down into each
 * list. A button click calls show(), which copies every title by reflection into a TitleSearch,
 * then rebuilds a result list on each keystroke through a local adapter whose rows map back to
 * original positions. Picking a result checks that position against the live adapter before
 * scrolling the original list and calling its click listener, and a static weak reference stops a
 * second dialog from opening while one is showing.
 */
package com.veltavia.syrotec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.StateSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/** Local folder/channel search with its own bounded scrollable result list. */
public final class NativeLiveSearch {
    /**
     * Dialog most recently opened by show(); held weakly so a dismissed dialog is not kept alive.
     * The dismiss listener clears it only when it still points at that same dialog.
     */
    private static WeakReference<AlertDialog> active = new WeakReference<>(null);

    private NativeLiveSearch() {}

    /**
     * Converts dp to pixels, rounding to nearest: at density 1.5, 3 dp is 4.5 and becomes 5 px.
     */
    private static int dp(Context c, int v){return Math.round(v*c.getResources().getDisplayMetrics().density);}
    /**
     * True when the first configured locale's language is Arabic; this picks the Arabic strings
     * throughout.
     */
    private static boolean arabic(Context c){return "ar".equals(c.getResources().getConfiguration().getLocales().get(0).getLanguage());}
    /**
     * Rounded rectangle with a 1 dp stroke; the radius r is given in dp.
     */
    private static GradientDrawable shape(Context c,int fill,int stroke,int r){GradientDrawable d=new GradientDrawable();d.setColor(fill);d.setCornerRadius(dp(c,r));d.setStroke(dp(c,1),stroke);return d;}
    /**
     * Focused and pressed share a red fill with a white border; the wildcard state is added last
     * because a StateListDrawable uses the first state that matches, so an earlier wildcard would
     * hide the highlight.
     */
    private static StateListDrawable focus(Context c,int normal){StateListDrawable s=new StateListDrawable();s.addState(new int[]{android.R.attr.state_focused},shape(c,0xffa9142e,0xffffffff,5));s.addState(new int[]{android.R.attr.state_pressed},shape(c,0xffa9142e,0xffffffff,5));s.addState(StateSet.WILD_CARD,shape(c,normal,0xff484d59,5));return s;}

    /**
     * Compact single-line bold button with a generated id, so other views can name it in focus
     * links.
     */
    private static Button button(Context c,String text,int size){
        Button b=new Button(c);
        b.setId(View.generateViewId());
        b.setText(text);
        b.setTextSize(size);
        b.setAllCaps(false);
        b.setTextColor(0xffffffff);
        b.setSingleLine(true);
        b.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
        // Zeroing the theme minimums keeps the button at the fixed heights its layout params give
        // (36 dp here, 40 dp for Close).
        b.setMinHeight(0);
        b.setMinimumHeight(0);
        b.setMinWidth(0);
        b.setMinimumWidth(0);
        b.setPadding(dp(c,8),0,dp(c,8),0);
        // Clearing the tint keeps the theme from recoloring the custom state background.
        b.setBackgroundTintList(null);
        b.setBackground(focus(c,0xf01b2029));
        return b;
    }

    /**
     * Puts a vertical layout holding a search button and the list into the list's place in its
     * parent, and returns the button; attach() has already checked that the parent is a ViewGroup.
     */
    private static Button wrap(final ListView list,boolean folders){
        Context c=list.getContext();
        final boolean ar=arabic(c);
        final String label=folders?(ar?"بحث في المجلدات":"Search folders"):(ar?"بحث في القنوات":"Search channels");
        ViewGroup parent=(ViewGroup)list.getParent();
        int index=parent.indexOfChild(list);
        ViewGroup.LayoutParams params=list.getLayoutParams();
        LinearLayout wrap=new LinearLayout(c);
        wrap.setOrientation(LinearLayout.VERTICAL);
        wrap.setFocusable(false);
        Button b=button(c,label,15);
        // The list must leave its parent before it can be added to the wrapper, since a view has
        // only one parent; the wrapper takes the list's old slot and layout params, so the
        // surrounding layout is unchanged.
        parent.removeViewAt(index);
        parent.addView(wrap,index,params);
        LinearLayout.LayoutParams bp=new LinearLayout.LayoutParams(-1,dp(c,36));
        bp.bottomMargin=dp(c,3);
        wrap.addView(b,bp);
        // Zero height with weight 1 lets the list fill whatever the 36 dp button and its 3 dp
        // margin leave.
        wrap.addView(list,new LinearLayout.LayoutParams(-1,0,1));
        list.setBackgroundColor(0xd90a0a0a);
        // Up from the list returns to the button, and up from the button stays on it.
        list.setNextFocusUpId(b.getId());
        b.setNextFocusDownId(list.getId());
        b.setNextFocusUpId(b.getId());
        // Every D-pad down event is consumed, so the default focus search never runs; only the
        // first key-down, not repeats, moves focus into the list and selects its top row.
        b.setOnKeyListener((view,key,event)->{
            if(key!=KeyEvent.KEYCODE_DPAD_DOWN)return false;
            if(event.getAction()==KeyEvent.ACTION_DOWN&&event.getRepeatCount()==0){
                list.requestFocus(View.FOCUS_DOWN);
                if(list.getCount()>0)list.setSelectionFromTop(0,0);
            }
            return true;
        });
        b.setOnClickListener(view->show(list,label));
        return b;
    }

    /**
     * Both lists must already sit in ViewGroup parents, or nothing is changed. Any runtime failure
     * is logged and swallowed.
     */
    public static void attach(final ListView folders,final ListView channels){
        try{
            if(!(folders.getParent() instanceof ViewGroup)||!(channels.getParent() instanceof ViewGroup))return;
            Button folderButton=wrap(folders,true);
            Button channelButton=wrap(channels,false);
            // These links let left and right move between the two buttons and stop at each outer
            // edge.
            folderButton.setNextFocusLeftId(folderButton.getId());
            folderButton.setNextFocusRightId(channelButton.getId());
            channelButton.setNextFocusLeftId(folderButton.getId());
            channelButton.setNextFocusRightId(channelButton.getId());
            // Once both lists are shown with a real height, redraw them a single time.
            channels.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override public void onGlobalLayout(){
                    if(!folders.isShown()||!channels.isShown()||folders.getHeight()==0||channels.getHeight()==0)return;
                    // Removing itself here makes the redraw happen once; until then the listener
                    // stays through layouts where either list is hidden or still has zero height.
                    if(channels.getViewTreeObserver().isAlive())channels.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Waiting for the next animation frame and checking attachment again skips the
                    // redraw if the list left the window in between.
                    channels.postOnAnimation(()->{
                        if(channels.isAttachedToWindow()&&channels.isShown()){
                            folders.invalidateViews();
                            channels.invalidateViews();
                            Log.i("EvoLiveSearch","Initial list redraw; folders="+folders.getCount()+", channels="+channels.getCount());
                        }
                    });
                }
            });
            Log.i("EvoLiveSearch","Folder and current-folder channel search ready");
        }catch(RuntimeException error){Log.e("EvoLiveSearch","Unable to attach search",error);}
    }

    /**
     * Reads the item's title field by reflection: "second" of a folder pair, "name" of a channel
     * row. A null item or a non-String value gives "". A missing field throws, which aborts the
     * caller.
     */
    private static String title(ListAdapter adapter,int index) throws ReflectiveOperationException {
        Object item=adapter.getItem(index);
        if(item==null)return "";
        // getField finds only public fields, inherited ones included, so a non-public title field
        // throws NoSuchFieldException and show() reports failure.
        Field field=item.getClass().getField(item instanceof unnamed.Channel?"second":"name");
        field.setAccessible(true);
        Object value=field.get(item);
        return value instanceof String?(String)value:"";
    }

    private static void hideKeyboard(Activity activity,View view){
        InputMethodManager manager=(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no manager nothing is hidden.
        if(manager!=null)manager.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    /**
     * Opens the search dialog for one list. Returns silently when the context is not a live
     * Activity, when the recorded dialog is showing, or when the list has no adapter.
     */
    private static void show(final ListView original,String label){
        if(!(original.getContext() instanceof Activity))return;
        final Activity activity=(Activity)original.getContext();
        if(activity.isFinishing()||activity.isDestroyed())return;
        AlertDialog current=active.get();
        if(current!=null&&current.isShowing())return;
        final ListAdapter adapter=original.getAdapter();
        if(adapter==null)return;
        final boolean ar=arabic(activity);
        final TitleSearch index;
        try{
            // All titles are read once up front and searching runs on this copy; a reflective or
            // runtime failure on any item cancels the whole dialog with a toast.
            String[] titles=new String[adapter.getCount()];
            for(int i=0;i<titles.length;i++)titles[i]=title(adapter,i);
            index=new TitleSearch(titles);
        }catch(ReflectiveOperationException | RuntimeException error){
            Log.e("EvoLiveSearch","Cannot read title index",error);
            Toast.makeText(activity,ar?"تعذر فتح البحث، حاول مجددًا":"Unable to open search. Try again.",Toast.LENGTH_SHORT).show();
            return;
        }

        LinearLayout root=new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(activity,18),dp(activity,14),dp(activity,18),dp(activity,14));
        root.setBackground(shape(activity,0xff121620,0xff555d6b,12));

        TextView header=new TextView(activity);
        header.setText(label);
        header.setTextColor(0xffffffff);
        header.setTextSize(20);
        header.setTypeface(Typeface.DEFAULT,Typeface.BOLD);
        header.setGravity(Gravity.CENTER);
        root.addView(header,new LinearLayout.LayoutParams(-1,dp(activity,32)));

        final EditText input=new EditText(activity);
        input.setId(View.generateViewId());
        input.setSingleLine(true);
        input.setTextSize(18);
        input.setTextColor(0xffffffff);
        input.setHintTextColor(0xffc3c9d5);
        input.setHint(ar?"اكتب جزءًا من الاسم":"Type part of the name");
        input.setPadding(dp(activity,12),0,dp(activity,12),0);
        input.setBackground(focus(activity,0xff252b37));
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams inputParams=new LinearLayout.LayoutParams(-1,dp(activity,44));
        inputParams.topMargin=dp(activity,10);
        root.addView(input,inputParams);

        final TextView counter=new TextView(activity);
        counter.setTextColor(0xffbfc7d6);
        counter.setTextSize(13);
        counter.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(counter,new LinearLayout.LayoutParams(-1,dp(activity,28)));

        final ListView results=new ListView(activity);
        results.setId(View.generateViewId());
        results.setDivider(null);
        results.setDividerHeight(dp(activity,3));
        results.setDrawSelectorOnTop(true);
        StateListDrawable selector=new StateListDrawable();
        // Only focus draws a translucent red highlight; the wildcard entry is transparent, so
        // other rows show just their own background.
        selector.addState(new int[]{android.R.attr.state_focused},shape(activity,0x447a0015,0xffffffff,5));
        selector.addState(StateSet.WILD_CARD,shape(activity,0x00000000,0x00000000,5));
        results.setSelector(selector);
        // Clamped between 80 and 200 dp: at density 2 on a 1080 px tall screen, 1080−500=580,
        // min(400,580)=400 px; on a 600 px screen, 100 is raised to 160 px.
        int availableHeight=activity.getResources().getDisplayMetrics().heightPixels-dp(activity,250);
        int listHeight=Math.max(dp(activity,80),Math.min(dp(activity,200),availableHeight));
        root.addView(results,new LinearLayout.LayoutParams(-1,listHeight));

        Button close=button(activity,ar?"إغلاق":"Close",17);
        LinearLayout.LayoutParams closeParams=new LinearLayout.LayoutParams(-1,dp(activity,40));
        closeParams.topMargin=dp(activity,10);
        root.addView(close,closeParams);

        // Local adapter over the copied titles: mapping holds, for each visible row, the position
        // in the original list that filter returned.
        final class Results extends BaseAdapter {
            int[] mapping=index.filter("");
            void query(String value){
                // Each query swaps the whole mapping, refreshes the list, updates the counter and
                // selects the first row when there is one.
                mapping=index.filter(value);
                notifyDataSetChanged();
                counter.setText(mapping.length==0?(ar?"لا توجد نتائج":"No results"):(ar?"النتائج: ":"Results: ")+mapping.length);
                if(mapping.length>0)results.setSelection(0);
            }
            @Override public int getCount(){return mapping.length;}
            @Override public Object getItem(int position){return index.title(mapping[position]);}
            /**
             * The id is the original list position, not the row number.
             */
            @Override public long getItemId(int position){return mapping[position];}
            @Override public View getView(int position,View convert,ViewGroup parent){
                // A recycled row is reused only when it is a TextView, which every row this
                // adapter creates is.
                TextView text=convert instanceof TextView?(TextView)convert:new TextView(activity);
                text.setText(index.title(mapping[position]));
                text.setTextColor(0xffffffff);
                text.setTextSize(18);
                text.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                text.setMaxLines(1);
                text.setEllipsize(TextUtils.TruncateAt.END);
                text.setPadding(dp(activity,12),0,dp(activity,12),0);
                text.setBackgroundColor(0xff222836);
                text.setLayoutParams(new AbsListView.LayoutParams(-1,dp(activity,42)));
                return text;
            }
        }
        final Results data=new Results();
        results.setAdapter(data);
        // The field initializer alone leaves the counter blank; running the empty query once fills
        // it in.
        data.query("");

        final AlertDialog dialog=new AlertDialog.Builder(activity).setView(root).create();
        active=new WeakReference<>(dialog);
        // Touches outside are ignored, while Back still cancels.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        // Clearing only when active still names this dialog keeps any newer dialog recorded.
        dialog.setOnDismissListener(d->{hideKeyboard(activity,input);if(active.get()==dialog)active.clear();});
        close.setOnClickListener(v->dialog.dismiss());
        results.setOnItemClickListener((parent,view,position,id)->{
            int originalIndex=data.mapping[position];
            try{
                // Only forward the click if the original list still holds the same item at that index.
                if(original.getAdapter()!=adapter||originalIndex>=adapter.getCount()||!index.title(originalIndex).equals(title(adapter,originalIndex))){
                    dialog.dismiss();
                    Toast.makeText(activity,ar?"تغيرت القائمة، افتح البحث مجددًا":"List changed. Please search again.",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The listener is read before dismissing, then called with a null view and the
                // adapter's own item id, so it must not rely on the view argument.
                AdapterView.OnItemClickListener listener=original.getOnItemClickListener();
                dialog.dismiss();
                original.requestFocus();
                original.setSelectionFromTop(originalIndex,0);
                if(listener!=null)listener.onItemClick(original,null,originalIndex,adapter.getItemId(originalIndex));
                Log.i("EvoLiveSearch","Selected original list index="+originalIndex);
            }catch(ReflectiveOperationException | RuntimeException error){Log.e("EvoLiveSearch","Search selection failed",error);}
        });
        input.addTextChangedListener(new TextWatcher(){
            @Override public void beforeTextChanged(CharSequence s,int start,int count,int after){}
            // Every text change filters the full copied list again.
            @Override public void onTextChanged(CharSequence s,int start,int before,int count){data.query(s.toString());}
            @Override public void afterTextChanged(Editable s){}
        });
        // Focus chain runs down from the field to the results to Close, and back up the same way.
        input.setNextFocusDownId(results.getId());
        results.setNextFocusUpId(input.getId());
        results.setNextFocusDownId(close.getId());
        close.setNextFocusUpId(results.getId());
        input.setOnEditorActionListener((v,actionId,event)->{
            // Both the search and the done IME actions leave the field.
            if(actionId!=EditorInfo.IME_ACTION_SEARCH&&actionId!=EditorInfo.IME_ACTION_DONE)return false;
            hideKeyboard(activity,input);
            if(data.getCount()>0){results.requestFocus();results.setSelection(0);}else close.requestFocus();
            return true;
        });
        // D-pad down hides the keyboard and moves into the results, or to Close when empty.
        input.setOnKeyListener((v,key,event)->{
            if(key!=KeyEvent.KEYCODE_DPAD_DOWN)return false;
            // Key-up is consumed as well, so no other handler sees the press.
            if(event.getAction()==KeyEvent.ACTION_DOWN){
                hideKeyboard(activity,input);
                if(data.getCount()>0){results.requestFocus();results.setSelection(0);}else close.requestFocus();
            }
            return true;
        });
        dialog.show();
        // Applied after show(); the transparent background lets the rounded root shape show at its
        // corners. Width is at most 600 dp with 18 dp each side: at density 2 on a 1920 px wide
        // screen, min(1200,1848) gives 1200 px, and height wraps content.
        Window window=dialog.getWindow();
        if(window!=null){
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            int width=Math.min(dp(activity,600),activity.getResources().getDisplayMetrics().widthPixels-dp(activity,36));
            window.setLayout(width,-2);
        }
        // Focus starts in the field, but SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard closed
        // when the dialog opens.
        input.requestFocus();
        Log.i("EvoLiveSearch","Local search dialog ready; count="+adapter.getCount());
    }
}
