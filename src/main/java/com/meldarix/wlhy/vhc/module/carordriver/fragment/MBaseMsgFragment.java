/*
 * Shows a vehicle's body details in editable selectors and number fields, and sends changes to the
 * server. The starting values come from a CarInfo passed in the arguments under "car_info". When
 * none was passed, they come from the current user's info. Either way they are kept in the old*
 * fields. initData fills the selectors from dictionary lists. A submit runs checkData, which also
 * compares the screen with the old* values, then asks for confirmation and posts through
 * updateVhcInfo. On a successful reply, saveData moves the submitted values into the old* fields
 * and, for the user's own vehicle, into the cached user info.
 */
package com.meldarix.wlhy.vhc.module.carordriver.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseFragment;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.widget.ClearEditText3;
import com.meldarix.wlhy.vhc.common.widget.LayoutButton;
import com.meldarix.wlhy.vhc.constant.ProductConfig;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.CarBaseMsg;
import com.meldarix.wlhy.vhc.entity.CarInfo;
import com.meldarix.wlhy.vhc.entity.Dict;
import com.meldarix.wlhy.vhc.entity.UserInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mode follows carInfo. When it is null, the screen works on the vehicle in the user info, and
 * saveData also writes the result back to the user cache. Otherwise only this fragment's own old*
 * fields change.
 */
public class MBaseMsgFragment extends BaseFragment {
    //车牌
    private ClearEditText3 cet_carno;
    //车厢类型
    private LayoutButton lbtn_car_board_type;
    //车牌颜色
    private LayoutButton lbtn_plate_color;
    //车厢长度
    private LayoutButton lbtn_car_board_length;
    //车厢宽度
    private LayoutButton lbtn_car_board_width;
    //车厢高度
    private LayoutButton lbtn_car_board_height;
    //车辆能源类型
    private LayoutButton lbtn_car_energy_type;
    //核定载重
    private EditText edt_carmsg_checkweight;
    //载重量
    private EditText edt_carmsg_weight;
    //承载体积
    private EditText edt_carmsg_volume;

    //修改
    private Button btn_mod;
    //车辆基本信息
    private CarBaseMsg base_msg = new CarBaseMsg();
    //车辆信息
    private CarInfo carInfo;

    //更多车体信息ll
    private LinearLayout ll_perfect_info;
    //更多车体信息ll
    private LinearLayout ll_more_info;

    //箭头
    private ImageView iv_arrow;

    //用户信息
    private UserInfo userInfo;
    /**
     * Formats every weight and volume with two decimals, so 12.5 becomes "12.50" and 0 becomes
     * "0.00". The same pattern is applied before values are sent.
     */
    private DecimalFormat dformat;

    /**
     * Read from the same source as the old* values and shown in the plate field.
     */
    private String plate;
    /**
     * Dictionary ids as loaded. For every selector but the energy type, 0 means no selection. For
     * the energy type, 0 is a real choice and only -1 means none. checkIsMod compares against
     * these, and saveData replaces them after a successful update.
     */
    private int oldBoardType;
    private int oldBoardLength;
    private int oldBoardWidth;
    private int oldCarBoxHeight;
    private int oldVhcEnergyType;
    private int oldPlateColor;
    /**
     * Kept as doubles so checkIsMod compares the fields numerically rather than as text.
     */
    private double oldCheckWeight;
    private double oldMaxWeight;
    private double oldMaxVolume;


    /**
     * This whole section is hidden when ProductConfig.NEED_NEWLiC_UI() returns true.
     */
    private LinearLayout ll_vhc_msg_other;

    /**
     * Fixed two-entry list built by setVhcEnergyType: id 0 for fuel ("燃油") and id 1 for new energy
     * ("新能源"), not taken from the dictionary map.
     */
    private List<Dict> vhcEnergyTypeList;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Only looks up views here; every value is filled in later from initData.
        View view = inflater.inflate(R.layout.fragment_mod_basemsg, container, false);
        cet_carno = view.findViewById(R.id.cet_carno);
        lbtn_car_board_type = view.findViewById(R.id.lbtn_car_board_type);
        lbtn_plate_color = view.findViewById(R.id.lbtn_plate_color);
        lbtn_car_board_length = view.findViewById(R.id.lbtn_car_board_length);
        lbtn_car_board_width = view.findViewById(R.id.lbtn_car_board_width);
        lbtn_car_board_height = view.findViewById(R.id.lbtn_car_board_height);
        lbtn_car_energy_type = view.findViewById(R.id.lbtn_car_energy_type);
        edt_carmsg_checkweight = view.findViewById(R.id.edt_carmsg_checkweight);
        edt_carmsg_weight = view.findViewById(R.id.edt_carmsg_weight);
        edt_carmsg_volume = view.findViewById(R.id.edt_carmsg_volume);
        btn_mod = view.findViewById(R.id.btn_mod);

        ll_perfect_info = view.findViewById(R.id.ll_perfect_info);
        ll_more_info = view.findViewById(R.id.ll_more_info);
        iv_arrow = view.findViewById(R.id.iv_arrow);
        ll_vhc_msg_other = view.findViewById(R.id.ll_vhc_msg_other);
        return view;
    }

    @Override
    public void initData() {
        if (ProductConfig.NEED_NEWLiC_UI()) {
            ll_vhc_msg_other.setVisibility(View.GONE);
        }
        // carInfo may be null, and every later branch on carInfo falls back to userInfo.
        // getArguments itself must return a Bundle, or this line throws.
        carInfo = (CarInfo) getArguments().getSerializable("car_info");
        dformat = new DecimalFormat("#0.00");
        // Must run before setIniData. getCarData passes vhcEnergyTypeList to setCarInfoMap, which
        // skips a null list, so reversing the order would leave the energy type unselected.
        setVhcEnergyType();
        setIniData();
        btn_mod.setOnClickListener(this);
        // Only the board-type listener gets true, so only a board-type change re-runs
        // setBoardHeight. The other selectors' listeners do nothing on select.
        lbtn_car_board_type.setSelectListener(new LBTNChange(true));
        lbtn_plate_color.setSelectListener(new LBTNChange(false));
        lbtn_car_board_length.setSelectListener(new LBTNChange(false));
        lbtn_car_board_width.setSelectListener(new LBTNChange(false));
        lbtn_car_board_height.setSelectListener(new LBTNChange(false));
        lbtn_car_energy_type.setSelectListener(new LBTNChange(false));
        ll_perfect_info.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Select callback shared by all six selectors. The flag decides whether a change should
     * re-check whether the height selector is shown.
     */
    private class LBTNChange implements LayoutButton.SelectListener {
        boolean is_board_type;

        LBTNChange(boolean is_board_type) {
            this.is_board_type = is_board_type;
        }

        @Override
        public void onSelect() {
            if (is_board_type){
                setBoardHeight();
            }
        }
    }

    public void setIniData() {
        // Dictionary lists keyed by "VHC_BOARD", "VHC_COLOR", "VHC_LENGTH", "VHC_WIDTH" and
        // "VHC_HEIGHT". When the map is null, the selectors get no options and getCarData fills
        // only the number fields.
        Map<String, List<Dict>> data = BaseInfoManager.getCarType(getActivity());
        // Read before getCarData, which falls back to it whenever carInfo is null.
        userInfo = myuser.getUserInfo();
        if (data != null) {
            lbtn_car_board_type.setData(data.get("VHC_BOARD"));
            lbtn_plate_color.setData(data.get("VHC_COLOR"));
            lbtn_car_board_length.setData(data.get("VHC_LENGTH"), "米");
            lbtn_car_board_width.setData(data.get("VHC_WIDTH"), "米");
            lbtn_car_board_height.setData(data.get("VHC_HEIGHT"), "米");
        }
        getCarData(data);
    }

    private void setVhcEnergyType() {
        vhcEnergyTypeList = new ArrayList<>();
        Dict dict = new Dict();
        dict.setName("燃油");
        dict.setId(0);
        vhcEnergyTypeList.add(dict);

        Dict dict1 = new Dict();
        dict1.setName("新能源");
        dict1.setId(1);
        vhcEnergyTypeList.add(dict1);
        lbtn_car_energy_type.setData(vhcEnergyTypeList);
    }


    private void getCarData(Map<String, List<Dict>> map) {
        if (map != null) {
            List<Dict> catogory = map.get("VHC_CATEGORY");
            // Picks the source of the starting values: the passed vehicle if there is one,
            // otherwise the user's own vehicle data.
            if (carInfo != null) {
                plate = carInfo.getPlate();
                oldBoardType = carInfo.getBoardTypeId();
                oldBoardLength = carInfo.getBoardLengthId();
                oldBoardWidth = carInfo.getBoardWidthId();
                oldCarBoxHeight = carInfo.getCarBoxHeightId();
                oldVhcEnergyType = carInfo.getVhcEnergyType();
                oldPlateColor = carInfo.getPlateColorId();
            } else {
                plate = userInfo.getPlate();
                oldBoardType = userInfo.getBoardTypeId();
                oldBoardLength = userInfo.getBoardLengthId();
                oldBoardWidth = userInfo.getBoardWidthId();
                oldCarBoxHeight = userInfo.getCarBoxHeightId();
                oldVhcEnergyType = userInfo.getVhcEnergyType();
                oldPlateColor = userInfo.getPlateColorId();
            }
            cet_carno.setText(plate);
            List<Dict> boardType = map.get("VHC_BOARD");
            // setCarInfoMap only preselects a set id. For example, oldBoardType 0 leaves the board
            // type empty, so checkData later asks the user to choose one.
            setCarInfoMap(lbtn_car_board_type, boardType, oldBoardType, "");
            List<Dict> platecolor = map.get("VHC_COLOR");
            setCarInfoMap(lbtn_plate_color, platecolor, oldPlateColor, "");
            List<Dict> boardLength = map.get("VHC_LENGTH");
            setCarInfoMap(lbtn_car_board_length, boardLength, oldBoardLength, "米");
            List<Dict> boardWidth = map.get("VHC_WIDTH");
            setCarInfoMap(lbtn_car_board_width, boardWidth, oldBoardWidth, "米");
            List<Dict> boardHeight = map.get("VHC_HEIGHT");
            setCarInfoMap(lbtn_car_board_height, boardHeight, oldCarBoxHeight, "米");

            // Uses the local energy list, where id 0 is a real value, so a stored 0 preselects
            // fuel.
            setCarInfoMap(lbtn_car_energy_type, vhcEnergyTypeList, oldVhcEnergyType, "");

        }
        // These are read even when the dictionary map is null, so the number fields are filled in
        // either case.
        if (carInfo != null) {
            oldCheckWeight = carInfo.getCheckWeight();
            oldMaxWeight = carInfo.getMaxWeight();
            oldMaxVolume = carInfo.getMaxVolume();
        } else {
            oldCheckWeight = userInfo.getCheckWeight();
            oldMaxWeight = userInfo.getMaxWeight();
            oldMaxVolume = userInfo.getMaxVolume();
        }
        // For example, a stored check weight of 30 is shown as "30.00".
        String oldCheckWght = dformat.format(oldCheckWeight);
        edt_carmsg_checkweight.setText(oldCheckWght);
        String oldWeight = dformat.format(oldMaxWeight);
        edt_carmsg_weight.setText(oldWeight);
        String oldVolume = dformat.format(oldMaxVolume);
        edt_carmsg_volume.setText(oldVolume);
        // Runs after the board type is preselected, so the height selector matches the loaded
        // type. For a type without a box, height is reset to "0" before the snapshot below is
        // taken.
        setBoardHeight();
        //把基本信息的数据保存起来
        base_msg = getToStore();
    }

    /**
     * Builds a CarBaseMsg from the screen without throwing. Empty selectors become "0", empty
     * number fields "0.0", and text that does not parse becomes "". The result can therefore be
     * taken at any time, such as for the base_msg snapshot.
     */
    private CarBaseMsg getToStore() {
        CarBaseMsg carBaseMsg = new CarBaseMsg();
        //车厢长度、类型、车牌颜色id
        carBaseMsg.setCarBoardLenthId(TextUtils.isEmpty(lbtn_car_board_length.getValueId()) ? "0" : lbtn_car_board_length.getValueId());
        carBaseMsg.setCarBoardTypeId(TextUtils.isEmpty(lbtn_car_board_type.getValueId()) ? "0" : lbtn_car_board_type.getValueId());
        carBaseMsg.setPlateColorId(TextUtils.isEmpty(lbtn_plate_color.getValueId()) ? "0" : lbtn_plate_color.getValueId());
        //车宽
        carBaseMsg.setCarBoardWidth(TextUtils.isEmpty(lbtn_car_board_width.getValueId()) ? "0" : lbtn_car_board_width.getValueId());
        //车高
        carBaseMsg.setCarBoxHeight(TextUtils.isEmpty(lbtn_car_board_height.getValueId()) ? "0" : lbtn_car_board_height.getValueId());
        //车辆能源类型
        carBaseMsg.setVhcEnergyType(!TextUtils.isEmpty(lbtn_car_energy_type.getValueId()) ? lbtn_car_energy_type.getValueId() : "0");

        //承载
        String vol = "0.0";
        // Example: "8" becomes "8.00", an empty field stays "0.0", and "abc" throws and becomes
        // "".
        if (!TextUtils.isEmpty(edt_carmsg_volume.getText().toString().trim())) {
            try {
                vol = dformat.format(Double.parseDouble(edt_carmsg_volume.getText().toString().trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                vol = "";
            }
        }
        carBaseMsg.setMaxLoadVolume(vol);
        //载重
        String max = "0.0";
        if (!TextUtils.isEmpty(edt_carmsg_weight.getText().toString().trim())) {
            try {
                max = dformat.format(Double.parseDouble(edt_carmsg_weight.getText().toString().trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                max = "";
            }
        }
        carBaseMsg.setMaxLoadWeight(max);
        //核定载重
        String checkWeight = "0.0";
        if (!TextUtils.isEmpty(edt_carmsg_checkweight.getText().toString().trim())) {
            try {
                checkWeight = dformat.format(Double.parseDouble(edt_carmsg_checkweight.getText().toString().trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                checkWeight = "";
            }
        }
        carBaseMsg.setCheckWeight(checkWeight);
        return carBaseMsg;
    }


    //按字典id回显选择项
    private void setCarInfoMap(LayoutButton l, List<Dict> d, int v, String unit) {
        // A null list means nothing to match against, so the selector is left as it is.
        if (d != null) {
            // The unset marker differs by selector. The energy type treats only -1 as unset
            // because 0 is fuel, while the others treat 0 as unset. So v = 0 shows "燃油" for the
            // energy type but leaves plate color empty.
            if (l == lbtn_car_energy_type ? v != -1 : v != 0) {
                // If the id is not in the list, getValue returns "", so the selector holds the id
                // with empty text.
                l.setValue(getValue(d, v), unit);
                l.setValueId("" + v);
            }
        }
    }

    /**
     * Linear search by id. Returns "" for a null list or for an id that is not present.
     */
    private String getValue(List<Dict> list, int id) {
        if (list != null) {
            for (Dict d : list) {
                if (id == d.getId()) {
                    return d.getName();
                }
            }
        }
        return "";
    }

    //车厢类型
    private void setBoardHeight() {
        // Height only applies to board types whose name contains "厢". For any other type, the
        // height is cleared to id "0" and hidden, so the submitted height becomes 0 rather than
        // any earlier selection.
        if (lbtn_car_board_type.getValue().contains("厢")){
            lbtn_car_board_height.setVisibility(View.VISIBLE);
        }else {
            lbtn_car_board_height.setValue("");
            lbtn_car_board_height.setValueId("0");
            lbtn_car_board_height.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        //快速点击操作
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {

            case R.id.btn_mod:
                // A null or empty result means the form may be submitted; anything else is shown
                // as a toast and stops here.
                String msg = checkData();
                if (!TextUtils.isEmpty(msg)) {
                    showToastShort(msg);
                    return;
                }
                //二次弹框提示
                showConfirmDialog(0, getString(R.string.register_carcard_empty_dlg_title), "修改成功后,会变为待审核状态,会影响到推送的订单,是否还要修改", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getBaseMsg parses the number fields without a catch, relying on
                        // checkData having rejected text that does not parse.
                        CarBaseMsg carBaseMsg = getBaseMsg();
                        updateVhcInfo(carBaseMsg);
                        hideDialog();
                    }
                });
                break;
            case R.id.ll_perfect_info:
                // Toggles the extra section. The arrow is turned 180 degrees while the section is
                // open and back to 0 when it is closed.
                if (ll_more_info.getVisibility() == View.VISIBLE) {
                    iv_arrow.setRotation(0);
                    ll_more_info.setVisibility(View.GONE);
                } else {
                    iv_arrow.setRotation(180);
                    ll_more_info.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 检查关键数据是否修改
     *
     * @return boolean
     */
    private boolean checkIsMod() {
        // Compares the stored values with what is on screen; an empty selector or field counts as
        // 0, the same default getToStore and getBaseMsg send. The weights compare as doubles, so
        // "12.50" and "12.5" count as unchanged. Non-numeric field text throws
        // NumberFormatException here, which is why checkData only calls this once its format
        // checks passed.
        if (oldBoardType != Integer.parseInt(TextUtils.isEmpty(lbtn_car_board_type.getValueId()) ? "0" : lbtn_car_board_type.getValueId())
                || oldPlateColor != Double.parseDouble(TextUtils.isEmpty(lbtn_plate_color.getValueId()) ? "0" : lbtn_plate_color.getValueId())
                || oldBoardLength != Integer.parseInt(TextUtils.isEmpty(lbtn_car_board_length.getValueId()) ? "0" : lbtn_car_board_length.getValueId())
                || oldBoardWidth != Integer.parseInt(TextUtils.isEmpty(lbtn_car_board_width.getValueId()) ? "0" : lbtn_car_board_width.getValueId())
                || oldCarBoxHeight != Integer.parseInt(TextUtils.isEmpty(lbtn_car_board_height.getValueId()) ? "0" : lbtn_car_board_height.getValueId())
                || oldVhcEnergyType != Integer.parseInt(!TextUtils.isEmpty(lbtn_car_energy_type.getValueId()) ? lbtn_car_energy_type.getValueId() : "0")
                || oldCheckWeight != Double.parseDouble(TextUtils.isEmpty(edt_carmsg_checkweight.getText().toString().trim()) ? "0.00" : edt_carmsg_checkweight.getText().toString().trim())
                || oldMaxWeight != Double.parseDouble(TextUtils.isEmpty(edt_carmsg_weight.getText().toString().trim()) ? "0.00" : edt_carmsg_weight.getText().toString().trim())
                || oldMaxVolume != Double.parseDouble(!TextUtils.isEmpty(edt_carmsg_volume.getText().toString().trim()) ? edt_carmsg_volume.getText().toString().trim() : "0.00")) {
            return true;
        }
        return false;
    }


    /**
     * 核对提交的信息
     *
     * @return String 若返回值非空，说明存在的提交的信息不正确
     */
    private String checkData() {
        // The three required selectors are checked first, in this order, and only the first
        // missing one is reported.
        if (TextUtils.isEmpty(lbtn_car_board_type.getValueId())) {
            return getString(R.string.register_carmsg_empty_boardtype);
        }
        if (TextUtils.isEmpty(lbtn_car_board_length.getValueId())) {
            return getString(R.string.register_carmsg_empty_carlength);
        }
        if (TextUtils.isEmpty(lbtn_plate_color.getValueId())) {
            return getString(R.string.register_carmsg_empty_platecolor);
        }
        // flag records whether every non-empty number field parsed. Empty fields are allowed and
        // count as 0.
        boolean flag = true;
        String msg = null;
        // Each failing field overwrites msg. With several bad fields, the message for the last one
        // checked wins; the order is check weight, volume, then weight.
        if (!TextUtils.isEmpty(edt_carmsg_checkweight.getText().toString().trim())) {
            try {
                // The formatted result is discarded; the call only tests whether parsing throws.
                String c = dformat.format(Double.parseDouble(edt_carmsg_checkweight.getText().toString().trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                flag = false;
                msg = "载重量填写错误";
            }
        }
        if (!TextUtils.isEmpty(edt_carmsg_volume.getText().toString().trim())) {
            try {
                String c = dformat.format(Double.parseDouble(edt_carmsg_volume.getText().toString().trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                flag = false;
                msg = "承载体积填写错误";
            }
        }
        if (!TextUtils.isEmpty(edt_carmsg_weight.getText().toString().trim())) {
            try {
                String c = dformat.format(Double.parseDouble(edt_carmsg_weight.getText().toString().trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                flag = false;
                msg = "承载吨位填写错误";
            }
        }
        // The unchanged check only runs when every field parsed, since checkIsMod parses them
        // again without catching errors.
        if (flag && !checkIsMod()) {
            return "车辆信息未发生变动";
        }
        if (flag) {
            return null;
        }
        // Reached only when a number field failed to parse.
        return msg;
    }

    /**
     * Builds the payload sent by updateVhcInfo. Unlike getToStore, it passes the board length,
     * board type and plate color ids as they are, since checkData required them. It also parses
     * numbers without a catch, so it must only run after checkData returned no message.
     */
    private CarBaseMsg getBaseMsg() {
        CarBaseMsg carBaseMsg = new CarBaseMsg();
        carBaseMsg.setCarBoardLenthId(lbtn_car_board_length.getValueId());
        carBaseMsg.setCarBoardTypeId(lbtn_car_board_type.getValueId());
        carBaseMsg.setPlateColorId(lbtn_plate_color.getValueId());
        carBaseMsg.setCarBoardWidth(TextUtils.isEmpty(lbtn_car_board_width.getValueId()) ? "0" : lbtn_car_board_width.getValueId());
        carBaseMsg.setCarBoxHeight(TextUtils.isEmpty(lbtn_car_board_height.getValueId()) ? "0" : lbtn_car_board_height.getValueId());
        carBaseMsg.setVhcEnergyType(!TextUtils.isEmpty(lbtn_car_energy_type.getValueId()) ? lbtn_car_energy_type.getValueId() : "0");
        // An empty number field is sent as "0.0"; anything else is reformatted, so "8" is sent as
        // "8.00".
        carBaseMsg.setMaxLoadVolume(!TextUtils.isEmpty(edt_carmsg_volume.getText().toString().trim()) ? dformat.format(Double.parseDouble(edt_carmsg_volume.getText().toString().trim())) : "0.0");
        carBaseMsg.setMaxLoadWeight(!TextUtils.isEmpty(edt_carmsg_weight.getText().toString().trim()) ? dformat.format(Double.parseDouble(edt_carmsg_weight.getText().toString().trim())) : "0.0");
        carBaseMsg.setCheckWeight(!TextUtils.isEmpty(edt_carmsg_checkweight.getText().toString().trim()) ? dformat.format(Double.parseDouble(edt_carmsg_checkweight.getText().toString().trim())) : "0.0");
        return carBaseMsg;
    }

    /**
     * Returns null with a toast when no board length is selected, otherwise the same snapshot as
     * getToStore. Its result replaces base_msg after a successful update.
     */
    private CarBaseMsg check() {
        if (TextUtils.isEmpty(lbtn_car_board_length.getValueId())) {
            showToastLong(getString(R.string.register_carmsg_empty_carlength));
            return null;
        } else {
            return getToStore();
        }
    }

    /**
     * Called only after the server accepted the update. It parses the board length, board type and
     * plate color ids without an empty check, relying on checkData having required them.
     */
    private void saveData() {
        UserInfo userInfo = this.userInfo;
        // Example: a selected length id "3" becomes 3, so both the cached length and
        // oldBoardLength become 3.
        int cartype = Integer.parseInt(lbtn_car_board_length.getValueId());
        // Only positive ids overwrite the cached user, so clearing a selector does not erase the
        // stored value; the box height is the exception, since a cleared height is sent as 0.
        // Each old* field is updated as well, so a second submit with no further
        // edits is reported as unchanged.
        if (cartype > 0) {
            if (carInfo == null) userInfo.setBoardLengthId(cartype);
            oldBoardLength = cartype;
        }
        int boardtype = Integer.parseInt(lbtn_car_board_type.getValueId());
        if (boardtype > 0) {
            if (carInfo == null) userInfo.setBoardTypeId(boardtype);
            oldBoardType = boardtype;
        }
        int plateType = Integer.parseInt(lbtn_plate_color.getValueId());
        if (plateType > 0) {
            if (carInfo == null) userInfo.setPlateColorId(plateType);
            oldPlateColor = plateType;

        }
        int boardlenth = Integer.parseInt(TextUtils.isEmpty(lbtn_car_board_width.getValueId()) ? "0" : lbtn_car_board_width.getValueId());
        if (boardlenth > 0) {
            if (carInfo == null) userInfo.setBoardWidthId(boardlenth);
            oldBoardWidth = boardlenth;

        }
        // Example: after a switch to a type without a box, setBoardHeight has set "0". That value
        // passes the >= 0 test here, so oldCarBoxHeight becomes 0.
        int platecolor = Integer.parseInt(!TextUtils.isEmpty(lbtn_car_board_height.getValueId()) ? lbtn_car_board_height.getValueId() : "0");
        if (platecolor >= 0) {
            if (carInfo == null) userInfo.setCarBoxHeightId(platecolor);
            oldCarBoxHeight = platecolor;
        }
        // An empty energy id maps to -1, which keeps the stored type. "0" (fuel) passes the > -1
        // test and is saved.
        int vhcEnergyType = Integer.parseInt(TextUtils.isEmpty(lbtn_car_energy_type.getValueId()) ? "-1" : lbtn_car_energy_type.getValueId());
        if (vhcEnergyType > -1) {
            if (carInfo == null) userInfo.setVhcEnergyType(vhcEnergyType);
            oldVhcEnergyType = vhcEnergyType;
        }
        // The three number fields have no guard and are always overwritten. An empty field stores
        // 0.0, and the parse relies on checkData having validated the text.
        oldCheckWeight = Double.parseDouble(TextUtils.isEmpty(edt_carmsg_checkweight.getText().toString().trim()) ? "0.00" : edt_carmsg_checkweight.getText().toString().trim());
        if (carInfo == null) userInfo.setCheckWeight(oldCheckWeight);
        oldMaxVolume = Double.parseDouble(TextUtils.isEmpty(edt_carmsg_volume.getText().toString().trim()) ? "0.00" : edt_carmsg_volume.getText().toString().trim());
        if (carInfo == null) userInfo.setMaxVolume(oldMaxVolume);
        oldMaxWeight = Double.parseDouble(!TextUtils.isEmpty(edt_carmsg_weight.getText().toString().trim()) ? edt_carmsg_weight.getText().toString().trim() : "0.00");
        if (carInfo == null) userInfo.setMaxWeight(oldMaxWeight);
        // Writes the edited values back to the cached user info only when this screen edits the
        // user's own vehicle. The cached user stays in step with the server without needing a reload.
        if (carInfo == null) MyUserManager.getInstance(getActivity()).setUserInfo(userInfo);
    }


    /**
     * 车辆基本信息
     */
    private void updateVhcInfo(CarBaseMsg carBaseMsg) {
        // vhcId comes from carInfo when it is set, otherwise from the user info, matching where
        // the form's values were loaded from.
        Map<String, Object> params = new HashMap<>();
        if (carInfo != null) {
            params.put("vhcId", carInfo.getVhcId());
        } else {
            params.put("vhcId", userInfo.getVhcId());
        }
        // Each value is added only when its string is non-empty. With a getBaseMsg result built
        // after checkData passed, every value is non-empty, so all keys go out.
        if (!TextUtils.isEmpty(carBaseMsg.getCarBoardTypeId())) {
            params.put("carBoardTypeId", carBaseMsg.getCarBoardTypeId());
        }
        if (!TextUtils.isEmpty(carBaseMsg.getCarBoardLenthId())) {
            params.put("carBoardLenthId", carBaseMsg.getCarBoardLenthId());
        }
        if (!TextUtils.isEmpty(carBaseMsg.getPlateColorId())) {
            params.put("plateColorId", carBaseMsg.getPlateColorId());
        }
        if (!TextUtils.isEmpty(carBaseMsg.getCarBoardWidth())) {
            // Width and height are dictionary ids, so they are sent under keys ending in "Id".
            params.put("carBoardWidthId", carBaseMsg.getCarBoardWidth());
        }
        if (!TextUtils.isEmpty(carBaseMsg.getCarBoxHeight())) {
            params.put("carBoxHeightId", carBaseMsg.getCarBoxHeight());
        }
        if (!TextUtils.isEmpty(carBaseMsg.getVhcEnergyType())) {
            params.put("vhcEnergyType", carBaseMsg.getVhcEnergyType());
        }
        if (!TextUtils.isEmpty(carBaseMsg.getMaxLoadWeight())) {
            params.put("maxLoadWeight", carBaseMsg.getMaxLoadWeight());
        }
        if (!TextUtils.isEmpty(carBaseMsg.getMaxLoadVolume())) {
            params.put("maxLoadVolume", carBaseMsg.getMaxLoadVolume());
        }
        if (!TextUtils.isEmpty(carBaseMsg.getCheckWeight())) {
            params.put("checkWeight", carBaseMsg.getCheckWeight());
        }
        // The progress dialog is shown when the request starts and hidden when it completes.
        HttpServices.execute(getActivity(), new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(getActivity());
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }

            @Override
            public void onNext(Map<String, Object> stringObjectMap) {
                // BaseResponse wraps the raw reply map so that its success flag and message can be
                // read.
                BaseResponse response = new BaseResponse(stringObjectMap);
                if (response.success) {
                    // base_msg is taken again from the screen, then saveData commits the same
                    // values as the new starting point before the success toast.
                    base_msg = check();
                    saveData();
                    showToastLong("修改成功");

                } else {
                    // On failure only the server message is shown. The old* fields still hold the
                    // loaded values, so the same edit can be submitted again.
                    showToastLong(response.msg);

                }
            }
        }, HttpClient.getService(ApiService.class).updateVhcInfo(params));
    }
}
