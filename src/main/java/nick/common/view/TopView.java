/*
 * Builds a top navigation bar by inflating R.layout.top_view into this LinearLayout and keeping
 * references to its child views. A center slot shows either one title or a two-title group, and
 * setters switch which of the two is visible. The left and right slots each hold a text and an
 * image, and showing one hides the other. Click setters attach one listener to both views of a
 * slot, so it fires whichever is shown. The right slot also carries a dot that setRightDot
 * toggles. Every setter depends on initView having filled the fields, and both constructors call
 * it.
 */
package nick.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratra.hybsc.R;

/**
 * 顶部导航栏
 */
public class TopView extends LinearLayout{

    /**
     * Kept only to reach the LayoutInflater.
     */
    private Context mContext;

    private TextView titleTextView;

    private LinearLayout multiTitleLinearLayout;
    private TextView title_1_TextView;
    private TextView title_2_TextView;

    private TextView leftTextView;
    private TextView rightTextView;
    private ImageView leftImageView;
    private ImageView rightImageView;
    private ImageView rightDotImageView;

    public TopView(Context context) {
        super(context);
        initView(context);
    }

    public TopView(Context context, AttributeSet attr) {
        super(context,attr);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        // Inflating with a null parent ignores the root's XML layout params, so fill-parent params
        // are set after addView.
        LinearLayout top_viewLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.top_view,null);
        addView(top_viewLayout);
        top_viewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        // Lookups happen once here; the setters reuse these references instead of searching the
        // tree again.
        titleTextView = (TextView)top_viewLayout.findViewById(R.id.top_view_title);
        multiTitleLinearLayout = (LinearLayout)top_viewLayout.findViewById(R.id.top_view_multiTitle);
        title_1_TextView =  (TextView)top_viewLayout.findViewById(R.id.top_view_title_1);
        title_2_TextView =  (TextView)top_viewLayout.findViewById(R.id.top_view_title_2);
        leftTextView = (TextView)top_viewLayout.findViewById(R.id.top_view_left_txt);
        rightTextView = (TextView)top_viewLayout.findViewById(R.id.top_view_right_txt);
        leftImageView =  (ImageView)top_viewLayout.findViewById(R.id.top_view_left_img);
        rightImageView =  (ImageView)top_viewLayout.findViewById(R.id.top_view_right_img);
        rightDotImageView = (ImageView)top_viewLayout.findViewById(R.id.top_view_right_dot);
    }

    //设置顶部导航栏中间标题内容
    public void setTitle(String s) {
        // The single title and the two-title group share the center slot, so showing one hides the
        // other.
        multiTitleLinearLayout.setVisibility(View.GONE);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText(s);
    }
    //设置顶部导航栏中间标题点击监听
    public void setTitleOnClickListener(OnClickListener onClickListener){
        // Only the single title gets this listener; the two-title views use their own setters.
        titleTextView.setOnClickListener(onClickListener);
    }

    //设置顶部导航栏中间标题内容,参数是两个标题
    public void setTitle(String titleLeft,String titleRight) {
        // The reverse of setTitle(String): hides the single title and shows the group.
        titleTextView.setVisibility(View.GONE);
        multiTitleLinearLayout.setVisibility(View.VISIBLE);
        title_1_TextView.setText(titleLeft);
        title_2_TextView.setText(titleRight);
    }

    //设置顶部导航栏中间标题1点击事件
    public void setTitle_1_OnClickListener(OnClickListener onClickListener){
        title_1_TextView.setOnClickListener(onClickListener);
    }

    //设置顶部导航栏中间标题2点击事件
    public void setTitle_2_OnClickListener(OnClickListener onClickListener){
        title_2_TextView.setOnClickListener(onClickListener);
    }

    //设置顶部导航栏中间标题1被选中
    public void title_1_selected(){
        // The group's selected flag is false for title 1 and true for title 2, and the two text
        // colors swap between nick_main and white.
        multiTitleLinearLayout.setSelected(false);
        Resources resources = getResources();
        title_1_TextView.setTextColor(resources.getColor(R.color.nick_main));
        title_2_TextView.setTextColor(resources.getColor(R.color.white));
    }

    //设置顶部导航栏中间标题2被选中
    public void title_2_selected(){
        multiTitleLinearLayout.setSelected(true);
        Resources resources = getResources();
        title_1_TextView.setTextColor(resources.getColor(R.color.white));
        title_2_TextView.setTextColor(resources.getColor(R.color.nick_main));
    }

    //设置顶部导航栏左侧文字内容
    public void setLeftShow(String s) {
        // Null or empty hides both left views; INVISIBLE rather than GONE keeps their space in the
        // layout.
        if(s!= null && !"".equals(s)){
            leftImageView.setVisibility(View.INVISIBLE);
            leftTextView.setVisibility(View.VISIBLE);
            leftTextView.setText(s);
        }else{
            leftImageView.setVisibility(View.INVISIBLE);
            leftTextView.setVisibility(View.INVISIBLE);
        }
    }
    //设置顶部导航栏左侧图片，参数为图片的资源id
    public void setLeftShow(int id) {
        // The id goes straight to setImageResource, and any left text is hidden.
        leftTextView.setVisibility(View.INVISIBLE);
        leftImageView.setVisibility(View.VISIBLE);
        leftImageView.setImageResource(id);
    }
    //设置顶部导航栏左侧图标点击监听
    public void setLeftOnClickListener(OnClickListener onClickListener){
        // Setting both views keeps the click working whether text or image is shown.
        leftImageView.setOnClickListener(onClickListener);
        leftTextView.setOnClickListener(onClickListener);
    }

    //设置顶部导航栏右侧内容
    public void setRightShow(String s) {
        // Clearing the right slot also hides the dot, whereas showing text or an image leaves the
        // dot as it was.
        if(s!= null && !"".equals(s)){
            rightImageView.setVisibility(View.INVISIBLE);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(s);
        }else{
            rightImageView.setVisibility(View.INVISIBLE);
            rightTextView.setVisibility(View.INVISIBLE);
            rightDotImageView.setVisibility(View.INVISIBLE);
        }
    }
    //设置顶部导航栏右侧图片，参数为图片的资源id
    public void setRightShow(int id) {
        rightTextView.setVisibility(View.INVISIBLE);
        // Unlike the clear case, this path does not touch the dot.
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setImageResource(id);
    }
    //设置顶部导航栏右侧红点提示
    public void setRightDot(boolean isShow) {
        // Shows the dot only; it does not change the right text or image.
        if(isShow){
            rightDotImageView.setVisibility(View.VISIBLE);
        }else{
            rightDotImageView.setVisibility(View.INVISIBLE);
        }
    }

    //设置顶部导航栏右侧图标点击监听
    public void setRightOnClickListener(OnClickListener onClickListener){
        // Same listener on both right views, as on the left.
        rightImageView.setOnClickListener(onClickListener);
        rightTextView.setOnClickListener(onClickListener);
    }
}
