/*
 * A compound search widget for picking a province, then a city, then optionally a district, each
 * from a grid in one shared popup window. initList loads the region tree once into
 * driverRegionList and puts a "全省" entry at the head of every province with more than one city;
 * setCenter can take that head entry out again. Tapping a box sets the showProvince/showCity
 * flags, which both the inner SearchAdapter and the popup's item click read to decide which level
 * is listed. A pick writes its position, id and label back into the shared fields and resets the
 * levels below it. The listeners hear of city or district picks and of resets.
 */
package com.meldarix.wlhy.vhc.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.common.util.DisplayUtils;
import com.meldarix.wlhy.vhc.common.util.KeyBoardUtils;
import com.meldarix.wlhy.vhc.common.util.ScreenUtils;
import com.meldarix.wlhy.vhc.common.util.ViewHolder;
import com.meldarix.wlhy.vhc.config.CommonConfig;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.entity.DriverRegion;
import com.meldarix.wlhy.vhc.entity.DriverRegion.DriverCity;

import java.util.ArrayList;
import java.util.List;

// 搜索选项布局：该控件设置了省、市、区的选择
public class SearchPopView extends RelativeLayout implements View.OnClickListener
{

    private View       parentView;				// 搜索框文字弹窗的根视图
	private View       layout_searchpopview;	// 搜索框文字弹窗对象
    private GridView   gv_city_pop;				// 搜索框弹窗文字列表对象
    private PopupWindow pop;					// 搜索框弹窗视图对象
    private View       popView;					// 搜索框弹窗根视图对象
    /**
     * Vertical offset passed to showAsDropDown; initPop fills it from DisplayUtils.px2dip of 30.
     */
    private int        height		= 0;
    /**
     * Upper bound for the grid height in pixels; initPop replaces the 280 with DisplayUtils.dip2px
     * of 280 so it can be compared with measured cell heights.
     */
    private int        gv_height	= 280;		// 搜索框弹窗高度
    int                win_height	= CommonConfig.WIN_HEIGHT;	// 屏幕高度
    
    private TextView   tv_content;				// 搜索框文字框对象
    private View	   layout_province;			// 搜索框"省"视图
    private TextView   tv_province;				// 搜索框"省"视图
    private View	   layout_city;				// 搜索框"市"视图
    private TextView   tv_city;					// 搜索框"市"视图
    private View	   layout_district;			// 搜索框"区"视图
    private TextView   tv_district;				// 搜索框"区"视图
	
    private ImageButton deleteButton;
    
    /**
     * Stays null until the first global layout, which fills it once with parentView's window
     * coordinates.
     */
    private int[]		location = null;
	
    /**
     * Color resource ids, not colors; every use resolves them through getColorStateList.
     */
    private int checkColor = R.color.black_333333;
    private int uncheckColor = R.color.grey_cacaca;
    
    /**
     * Indices into driverRegionList, its getCitys() list and that city's getDists() list; -1 means
     * nothing is picked, and onClick checks for it before opening the next level.
     */
    private int provincePosition = -1;// 文字选择框中选中的省份位置
    private int cityPosition = -1;// 文字选择框中选中的城市位置
    private int distPosition = -1;// 文字选择框中选中的区位置
    
    /**
     * "0" means nothing is picked; the public id getters turn it into an empty string.
     */
    private String selectProvinceId = "0";// 文字选择框中选中的省份
    private String selectCityId = "0";// 文字选择框中选中的城市(如果无二级联动，为"-1"，否则从二级联动中居市自身编号)
    private String selectDistrictId = "0";// 文字选择框中选中的区
    
    private Context mContext;
    
    private List<DriverRegion> driverRegionList;// 地区
    
    private SearchAdapter mAdapter;// 搜索框弹窗文字列表适配器
    
    /**
     * Read from the showDistrict attribute, default false; only when true is the district box made
     * visible.
     */
    private boolean show_district;// 是否显示区控件
    
    /** pop的显示一级列表 */
    private boolean showProvince;// 设置显示省的选择框
    /** pop的显示二级列表 */
    private boolean showCity;	// 设置是否显示市的选择框
    
    /**
     * True shows the popup at the screen centre with a white background and no height fitting;
     * false drops it below the widget with a grid height fitted to its rows.
     */
    private boolean isCenter;	// 弹窗是否显示在屏幕中央
    
    /**
     * Called as the last step of clearStatus, after every label, id and position has been reset.
     */
    public interface ClearListener
    {
        public void onClear();
    }
    
    /**
     * Receives the id of a picked city or district; picking a province does not call it.
     */
    public interface SelectCityListener
    {
        public void onSelectCity(String id);
    }
    
    public SearchPopView(Context context)
    {
        this(context, null);
    }
    
    /**
     * The order matters: initView must run before initAttributs, which uses tv_content and
     * layout_district, and before initPop, whose layout listener reads parentView. The TypedArray
     * is recycled once its values are read.
     */
    public SearchPopView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        initList(context);
        initView(context);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SearchView, 0, 0);
        initAttributs(ta);
        ta.recycle();
        initPop(context);
    }
    
    /**
     * Returns the city id unless it is one of the two placeholder values compared here; in that
     * case it returns the province id, or "" if the province is unset too. The district id is
     * never returned.
     */
    public String getSelectId()
    {
        if (selectCityId == "0" || selectCityId == "-1")
        {
            return selectProvinceId == "0" ? "" : selectProvinceId;
        }
        else
        {
            return selectCityId;
        }
    }
    
    public String getProvinceId()
    {
        return selectProvinceId == "0" ? "" : selectProvinceId;
    }
    
    public String getCityId()
    {
        return (selectCityId == "0" || selectCityId == "-1") ? "" : selectCityId;
    }
    
    public String getDistrictId()
    {
        return (selectDistrictId == "0" || selectDistrictId == "-1") ? "" : selectDistrictId;
    }
    
    /**
     * Reads the visible label, not an id, so after clearStatus it is the empty text rather than
     * the hint.
     */
    public String getProvince()
    {
        return tv_province.getText().toString();
    }
    
    public String getCity()
    {
        return tv_city.getText().toString();
    }
    
    public String getDistrict()
    {
        return tv_district.getText().toString();
    }
    
    /**
     * Changes only the labels; ids and positions stay as they were, so getProvinceId and getCityId
     * do not follow this call.
     */
    public void setProvinceCity(String province, String city)
    {
        tv_province.setText(province);
        tv_city.setText(city);
    }
    
    /**
     * Searches the tree for the id and stops at the first match, checking each province's own id
     * first, then each of its cities, and inside each city its districts. A province match sets
     * the city label to "全省" and the city id to "0". A city match clears the district. A district
     * match fills all three levels. With no match nothing changes.
     */
    public void setSelectCityId(String cityId)
    {
        // Null or empty becomes "" so the equals calls below cannot throw.
        if (TextUtils.isEmpty(cityId))
        {
            cityId = "";
        }
        if (driverRegionList != null && driverRegionList.size() != 0)
        {
            int provinceIndex = 0;
            for (DriverRegion region : driverRegionList)
            {
                if (cityId.equals(region.getId()))
                {
                    provincePosition = provinceIndex;
                    selectProvinceId = cityId;
                    selectCityId = "0";
                    cityPosition = -1;
                    selectDistrictId = "0";
                    tv_province.setText(region.getShort_name());
                    tv_city.setText("全省");
                    tv_province.setTextColor(getResources().getColorStateList(checkColor));
                    tv_city.setTextColor(getResources().getColorStateList(checkColor));
                    return;
                }
                // Counts positions in getCitys() including any "全省" head entry, so cityPosition
                // lines up with the grid cell the adapter shows.
                int cityIndex = 0;
                for (DriverCity city : region.getCitys())
                {
                    if (cityId.equals(city.getId()))
                    {
                        provincePosition = provinceIndex;
                        cityPosition = cityIndex;
                        selectProvinceId = region.getId();
                        selectCityId = cityId;
                        selectDistrictId = "0";
                        distPosition = -1;
                        tv_district.setText("");
                        tv_province.setText(region.getShort_name());
                        tv_city.setText(city.getShort_name());
                        tv_province.setTextColor(getResources().getColorStateList(checkColor));
                        tv_city.setTextColor(getResources().getColorStateList(checkColor));
                        return;
                    }
                    else
                    {
                        // A city whose getDists() is null is searched as having no districts.
                        for (DriverCity district : city.getDists() == null ? new ArrayList<DriverCity>() : city.getDists())
                        {
                            if (cityId.equals(district.getId()))
                            {
                                provincePosition = provinceIndex;
                                cityPosition = cityIndex;
                                selectProvinceId = region.getId();
                                selectCityId = city.getId();
                                selectDistrictId = cityId;
                                tv_province.setText(region.getShort_name());
                                tv_city.setText(city.getShort_name());
                                tv_district.setText(district.getShort_name());
                                
                                tv_province.setTextColor(getResources().getColorStateList(checkColor));
                                tv_city.setTextColor(getResources().getColorStateList(checkColor));
                                tv_district.setTextColor(getResources().getColorStateList(checkColor));
                                return;
                            }
                        }
                    }
                    cityIndex++;
                }
                provinceIndex++;
            }
        }
        else
        {
            // With no regions loaded, this only loads them; the id is not looked up in this call,
            // so it has to be made again.
            initList(mContext);
        }
    }
    
    /**
     * With true, this removes index 0 of every province holding more than one city, which after
     * initList is the "全省" entry. Each further call with true removes the current head entry
     * again.
     */
    public void setCenter(boolean isCenter)
    {
        this.isCenter = isCenter;
        if (isCenter)
        {
            if (driverRegionList.size() > 0)
            {
                for (DriverRegion region : driverRegionList)
                {
                    if (region.getCitys().size() > 1)
                    {
                        region.getCitys().remove(0);
                    }
                }
            }
        }
    }
    
    /** 初始化弹窗列表 */
    private void initList(final Context context)
    {
        // Regions are loaded only while the list is empty, so the repeated calls from onClick do
        // not reload or add "全省" twice; if BaseInfoManager returns nothing, each call tries again.
        if (driverRegionList == null)
        {
            driverRegionList = new ArrayList<DriverRegion>();
        }
        if (driverRegionList.size() == 0)
        {
            List<DriverRegion> regionList = BaseInfoManager.getDriverRegion(context);
            driverRegionList.addAll(regionList);
            if (driverRegionList.size() > 0)
            {
                for (DriverRegion region : driverRegionList)
                {
                    if (region.getCitys().size() > 1)
                    {
                        // Index 0 is chosen so that grid position 0 of a multi-city province is
                        // "全省"; a province with a single city gets no such entry.
                        region.getCitys().add(0, new DriverCity("-1", "全省", "全省", "-1"));
                    }
                }
            }
        }
    }
    
    /** 初始化弹窗 */
    private void initPop(final Context context)
    {
        popView = View.inflate(context, R.layout.popup_city_item, null);
        layout_searchpopview = popView.findViewById(R.id.layout_searchpopview);
        gv_city_pop = (GridView) popView.findViewById(R.id.gv_city_pop);
        // The popup is 0.8 of the screen width wide and 1.5 times that tall; on a 1080 px wide
        // screen that is 864 by 1296 px.
        pop = new PopupWindow(popView, Math.round(ScreenUtils.getScreenWidth(getContext()) * 0.8f), Math.round(ScreenUtils.getScreenWidth(getContext()) * 0.8f * 1.5f));
        pop.setAnimationStyle(0);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);// 点击外部可消失
        height = DisplayUtils.px2dip(context, 30);
        gv_height = DisplayUtils.dip2px(context, 280);
        // The listener runs on each layout pass until location has been captured, then removes
        // itself.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // 加载完成就获取控件对象的坐标
                if (location == null)
                {
                    location = new int[2];
                    parentView.getLocationInWindow(location);
    
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);// 移除监听器
                }
            }
        });
        gv_city_pop.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id)
            {
                // The branch follows the flags set in onClick: showProvince lists provinces, else
                // showCity lists cities, else districts.
                if (showProvince)
                {
                    // Taps on the blank cells the adapter pads in are ignored; with 34 provinces
                    // the grid has 36 cells, and cells 34 and 35 do nothing.
                    if (index >= driverRegionList.size())
                    {
                        return;
                    }
                    String proviceName = driverRegionList.get(index).getShort_name();
                    // A province pick clears the city and district labels, ids and positions, so
                    // an old cityPosition is never used to index the new province's cities.
                    hiddenPop();
                    provincePosition = index;
                    selectProvinceId = driverRegionList.get(index).getId();
                    tv_province.setText(proviceName);
                    tv_province.setTextColor(getResources().getColorStateList(checkColor));
                    tv_city.setText("");
                    tv_city.setHint("选择市");
                    selectCityId = "0";
                    tv_district.setText("");
                    tv_district.setHint("选择区");
                    selectDistrictId = "0";
                    cityPosition = -1;
                    distPosition = -1;
                    tv_city.setTextColor(getResources().getColorStateList(uncheckColor));
                    tv_district.setTextColor(getResources().getColorStateList(uncheckColor));
                    layout_searchpopview.setBackgroundResource(R.drawable.searchpop2);
                }
                else if (showCity)
                {
                    // provincePosition is at least 0 here because onClick will not open the city
                    // level while it is -1.
                    List<DriverCity> citys = driverRegionList.get(provincePosition).getCitys();
                    if (index >= citys.size())
                    {
                        return;
                    }
                    hiddenPop();
                    cityPosition = index;
                    String cityName = citys.get(index).getShort_name();
                    selectCityId = citys.get(index).getId();
                    tv_city.setText(cityName);
                    tv_district.setHint("选择区");
                    selectDistrictId = "0";
                    distPosition = -1;
                    tv_city.setTextColor(getResources().getColorStateList(checkColor));
                    layout_searchpopview.setBackgroundResource(R.drawable.searchpop1);
                    if (selectCityListener != null)
                    {
                        selectCityListener.onSelectCity(selectCityId);
                    }
                }
                else
                {
                    // The district level is opened only after onClick has checked that
                    // cityPosition is not -1.
                    List<DriverCity> citys = driverRegionList.get(provincePosition).getCitys();
                    if (index >= citys.get(cityPosition).getDists().size())
                    {
                        return;
                    }
                    hiddenPop();
                    distPosition = index;
                    String disName = citys.get(cityPosition).getDists().get(index).getShort_name();
                    selectDistrictId = citys.get(cityPosition).getDists().get(index).getId();
                    tv_district.setText(disName);
                    tv_district.setTextColor(getResources().getColorStateList(checkColor));
                    layout_searchpopview.setBackgroundResource(R.drawable.searchpop1);
                    if (selectCityListener != null)
                    {
                        selectCityListener.onSelectCity(selectDistrictId);
                    }
                }
            }
        });
    }
    
    /** 显示弹窗 */
    @SuppressLint("NewApi")
    private void showPop()
    {
        // Sums the heights of getCount()/3 cells, one for each group of three cells; getCount() is
        // always a multiple of three.
        int realH = 0;	// 列表的真实高度(自动匹配高度)
		
        // 关闭虚拟键盘
        KeyBoardUtils.closeKeybord(SearchPopView.this, getContext());
        if (mAdapter == null)
        {
            mAdapter = new SearchAdapter(mContext);
        }
        // The adapter is reattached on every show so the grid rereads getCount for the level now
        // chosen by the flags.
        gv_city_pop.setAdapter(mAdapter);

        // 将弹窗显示在控件下方(默认)
        if (!isCenter)
        {
            if (mAdapter != null)
            {
                for (int i = 0; i < mAdapter.getCount() / 3; i++)
                {
                    // 获取列表子项视图
                    View view = mAdapter.getView(i, null, gv_city_pop);
                    // measure(0, 0) passes UNSPECIFIED specs, so each cell reports its natural
                    // height.
                    view.measure(0, 0);
                    // 累加高度
                    realH += view.getMeasuredHeight();
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gv_city_pop.getLayoutParams();
                // The height is capped so long lists scroll and short lists shrink; 12 rows of 40
                // px give 480 px, which stays below a 280 dp cap of 840 px at 3x density.
                if (realH > gv_height)
                {
                    params.height = gv_height;
                }
                else
                {
                    params.height = realH;// 重设高度
                }
                gv_city_pop.setLayoutParams(params);
            }
    	    try
            {
			    // An IllegalStateException from showing is swallowed, so the popup simply does not
			    // appear.
			    pop.showAsDropDown(parentView, 0, height);// 在控件下方显示，并向下偏移height高度
            }
            catch (IllegalStateException e)
            {
            }
	    }
	    
        else// 将弹窗显示在屏幕中央
        {
            // setBackground exists only from API 16 (JELLY_BEAN); older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            {
                layout_searchpopview.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_white));
            }
            else
            {
                layout_searchpopview.setBackground(getResources().getDrawable(R.drawable.button_white));
            }
            pop.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
        }
    }
    
    /** 隐藏弹窗 */
    private void hiddenPop()
    {
        // Dismisses only when showing, so callers can use it before every show and on every pick.
        if (pop.isShowing())
        {
            pop.dismiss();
        }
    }
    
    public void hideDeleteButton()
    {
        if (deleteButton != null)
        {
            deleteButton.setVisibility(View.GONE);
        }
    }
    
    private void initView(Context context)
    {
        // Because a root is passed, inflate attaches the layout to this widget and returns the
        // widget, so parentView is this view and the popup is anchored to it.
        parentView = View.inflate(context, R.layout.widget_search_city, this);
        tv_content = (TextView) parentView.findViewById(R.id.tv_content);
        layout_province = parentView.findViewById(R.id.layout_province);
        tv_province = (TextView) layout_province.findViewById(R.id.tv_province);
        layout_city = parentView.findViewById(R.id.layout_city);
        tv_city = (TextView) layout_city.findViewById(R.id.tv_city);
        layout_district = parentView.findViewById(R.id.layout_district);
        tv_district = (TextView) layout_district.findViewById(R.id.tv_district);

        deleteButton = (ImageButton) parentView.findViewById(R.id.deleteButton);
        layout_province.setOnClickListener(this);
        layout_city.setOnClickListener(this);
        layout_district.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }
    
    /** 根据定义的常量设置内容和图标大小等属性 */
    private void initAttributs(TypedArray ta)
    {
        // 默认内容
        tv_content.setText(ta.getString(R.styleable.SearchView_contentText));
        // Only the true case changes the views; with false the district box keeps the visibility
        // set in the layout.
        show_district = ta.getBoolean(R.styleable.SearchView_showDistrict, false);
        if (show_district)
        {
            tv_content.setTextColor(mContext.getResources().getColor(R.color.Black_333333));
            layout_district.setVisibility(View.VISIBLE);
        }
    }
    
    /** 设置所有控件的字体大小 */
    public void setTextSize(float size)
    {
        tv_content.setTextSize(size);// 标题
        tv_province.setTextSize(size);// 省
        tv_city.setTextSize(size);// 市
        tv_district.setTextSize(size);// 区
    }
    
    @Override
    public void onClick(View v)
    { 
        // Each box reloads regions if needed, checks that the level above has been chosen, sets
        // the flags, and then dismisses and reopens the popup so it shows the new level.
        switch (v.getId())
        {
            // 重置选择框
            case R.id.deleteButton:
            {
                // The popup is dismissed before clearing so no open list stays on screen for a
                // level that has just been reset.
                hiddenPop();
                clearStatus();
                break;
            }
            // 选择"市"
            case R.id.layout_city:
            {
                initList(mContext);
                // Without a province there is no city list to index, so a toast is shown and the
                // popup stays closed.
                if (provincePosition == -1)
                {
                    Toast.makeText(mContext, "请先选择省", Toast.LENGTH_SHORT).show();
                    return;
                }
                showProvince = false;
                showCity = true;
                layout_searchpopview.setBackgroundResource(R.drawable.searchpop2);
                hiddenPop();
                showPop();
                break;
            }
            // 选择"区"
            case R.id.layout_district:
            {
                initList(mContext);
                if (cityPosition == -1)
                {
                    Toast.makeText(mContext, "请先选择市", Toast.LENGTH_SHORT).show();
                    return;
                }
                showProvince = false;
                showCity = false;
                layout_searchpopview.setBackgroundResource(R.drawable.searchpop2);
                hiddenPop();
                showPop();
                break;
            }
            // 选择"省"
            case R.id.layout_province:
            {
                initList(mContext);
                hiddenPop();
                // showCity is left as it was; that does no harm because the adapter and the item
                // click test showProvince first.
                showProvince = true;
                layout_searchpopview.setBackgroundResource(R.drawable.searchpop1);
                showPop();
                break;
            }
        }
    }
    
    /** 清空所有选择框 */
    private void clearStatus()
    {
        // The text is cleared and the hints are set here, so getProvince, getCity and
        // getDistrict return empty strings afterwards.
        tv_province.setTextColor(getResources().getColorStateList(uncheckColor));
        tv_province.setText("");
        tv_province.setHint("选择省");
        selectProvinceId = "0";
        tv_city.setTextColor(getResources().getColorStateList(uncheckColor));
        tv_city.setText("");
        tv_city.setHint("选择市");
        selectCityId = "0";
        tv_district.setTextColor(getResources().getColorStateList(uncheckColor));
        tv_district.setText("");
        tv_district.setHint("选择区");
        selectDistrictId = "0";
        // With positions back at -1, the city and district boxes refuse to open until a province
        // is picked again.
        provincePosition = -1;
        cityPosition = -1;
        distPosition = -1;
        if (clearListener != null)
        {
            clearListener.onClear();
        }
    }
    
    /**
     * Null until setOnClearListener is called; clearStatus checks for null before calling it.
     */
    private ClearListener clearListener;
    
    public void setOnClearListener(ClearListener l)
    {
        this.clearListener = l;
    }
    
    /**
     * Null until set; the item click checks for null before each call.
     */
    private SelectCityListener selectCityListener;
    
    public void setOnSelectCityListener(SelectCityListener l)
    {
        this.selectCityListener = l;
    }
    
/** 适配器 */
private class SearchAdapter extends BaseAdapter
{
    
    /**
     * Used only to inflate cells; colors are resolved through the enclosing view's resources.
     */
    private Context mContext;
        
    public SearchAdapter(Context context)
    {
        this.mContext = context;
    }
    
    /**
     * Pads each level up to a multiple of three so the last grid row is full; 34 items give 34 % 3
     * = 1, and 3 - 1 + 34 = 36 cells, while an empty list gives 0.
     */
    @Override
    public int getCount()
    {
        if (showProvince)
        {
            int count_pro = driverRegionList.size() % 3;
            return count_pro == 0 ? driverRegionList.size() : 3 - count_pro + driverRegionList.size();
        }
        else
        {
            if (showCity)
            {
                // Needs provincePosition at least 0, which onClick makes sure of before showCity
                // is set.
                int count_city = driverRegionList.get(provincePosition).getCitys().size() % 3;
                return count_city == 0 ? driverRegionList.get(provincePosition).getCitys().size() : 3 - count_city + driverRegionList.get(provincePosition).getCitys().size();
            }
            else
            {
                // The district level reads the dists list of the city at cityPosition inside the
                // chosen province.
                List<DriverCity> citys = driverRegionList.get(provincePosition).getCitys();
                int count_dis = citys.get(cityPosition).getDists().size() % 3;
                return count_dis == 0 ? citys.get(cityPosition).getDists().size() : citys.get(cityPosition).getDists().size() + 3 - count_dis;
            }
        }
    }
    
    @Override
    public Object getItem(int position)
    {
        // Taps are resolved by position in the item click listener, so no item object is needed.
        return null;
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * 获取子项视图
     * 
     * @param position 子项位置
     * @return 子项视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Positions past the real list are padding and are shown as blank black cells; a real
        // entry whose id equals the current selection is shown in blue.
        int index = position;
        if (convertView == null)
        {
            // Recycled cells are reused as they come, so every branch below sets both text and
            // color to overwrite what an earlier position left.
            convertView = View.inflate(mContext, R.layout.item_search_city, null);
        }
        TextView tv_pro = (TextView) ViewHolder.get(convertView, R.id.tv_pro);
    
        if (showProvince)
        {
            if (index < driverRegionList.size())
            {
                tv_pro.setText(driverRegionList.get(index).getShort_name());
                if (selectProvinceId.equals(driverRegionList.get(index).getId()))
                {
                    tv_pro.setTextColor(getResources().getColorStateList(R.color.blue_0AA5F8));
                }
                else
                {
                    tv_pro.setTextColor(getResources().getColorStateList(R.color.Black_333333));
                }
            }
            else
            {
                tv_pro.setText("");
                tv_pro.setTextColor(getResources().getColorStateList(R.color.Black_333333));
            }
        }
        else
        {
            if (showCity)
            {
                if (index < driverRegionList.get(provincePosition).getCitys().size())
                {
                    tv_pro.setText(driverRegionList.get(provincePosition).getCitys().get(index).getShort_name());
                    if (selectCityId.equals(driverRegionList.get(provincePosition).getCitys().get(index).getId()))
                    {
                        tv_pro.setTextColor(getResources().getColorStateList(R.color.blue_0AA5F8));
                    }
                    else
                    {
                        tv_pro.setTextColor(getResources().getColorStateList(R.color.Black_333333));
                    }
                }
                else
                {
                    tv_pro.setText("");
                    tv_pro.setTextColor(getResources().getColorStateList(R.color.Black_333333));
                }
            }
            else
            {
                List<DriverCity> citys = driverRegionList.get(provincePosition).getCitys();
                if (index < citys.get(cityPosition).getDists().size())
                {
                    tv_pro.setText(citys.get(cityPosition).getDists().get(index).getShort_name());
                    if (selectDistrictId.equals(citys.get(cityPosition).getDists().get(index).getId()))
                    {
                        tv_pro.setTextColor(getResources().getColorStateList(R.color.blue_0AA5F8));
                    }
                    else
                    {
                        tv_pro.setTextColor(getResources().getColorStateList(R.color.Black_333333));
                    }
                }
                else
                {
                    tv_pro.setText("");
                    tv_pro.setTextColor(getResources().getColorStateList(R.color.Black_333333));
                }
            }
        }
        return convertView;
    }
}

}
