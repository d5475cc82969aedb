/*
 * Drives test uploads of sample shipments to the location SDK through LocationOpenApi. Five
 * buttons call start, send, stop, pause and restart, and each call is built from one row of a
 * built-in comma-separated sample table. The fields countStart, countSend and countEnd each track
 * a position in that table, and each advances in its callback whether the call succeeds or fails.
 * The interval and sendCount returned by a successful start, restart or send are stored in fields
 * and copied into records that getShippingNoteInfo builds later. The scene field picks the extra
 * reason text passed to start and stop, and decides whether pause and restart run at all.
 */
package com.meldarix.wlhy.vhc.module.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.List;

public class TestActivity extends BaseActivity {
    private static final String TAG = TestActivity.class.getSimpleName();
    private EditText et_shippingNoteNumber;
    private EditText et_serialNumber;
    private EditText et_fromCode;
    private EditText et_toCode;
    private Button btn_deliver;
    private Button btn_send;
    private Button btn_arrival;
    private Button btn_pause;
    private Button btn_restart;
    /**
     * Holds the split fields of the most recent row built; each builder method overwrites it.
     */
    String[] shippingInfo;
    int count=0;
    int countStart=0;
    int countSend=0;
    int countEnd=0;
    /**
     * Each builder replaces this with a new one-element array and returns that same array.
     */
    private ShippingNoteInfo[] shippingNoteInfos;
    /**
     * Scene 2 passes "[99]" plus the plate to start and stop, scene 3 enables pause and restart
     * and advances countEnd before a stop, and scene 4 gives stop a fixed reason string.
     */
    private int scene = 1;//测试场景，决定启运/到达接口附带的参数及是否可暂停/重启
    /**
     * Stays 0 until a start, restart or send call succeeds, so records built before then carry 0
     * here and in sendCount.
     */
    private long interval;
    private int sendCount;
    int locationSendCount = 2;

    /**
     * getShippingNoteInfo reads each row as 11 fields: 0 waybill number, 1 and 2 start and end
     * region codes, 3 and 4 start longitude and latitude, 5 and 6 end longitude and latitude, 7
     * and 8 start and end address text, 9 plate, 10 driver name.
     */
    String[] shippingNoteNumbersStrs = {
            "KD2201212268794,210106,210281,123.173075,41.676903,121.907895,39.069976,辽宁 沈阳 铁西区 铁西,辽宁 大连 经济开发区 大姑山,辽A00001,司机甲",
            "KD2211026004273,340503,320505,118.505053,31.589892,120.608905,31.925364,安徽 马鞍山 湖西南路,江苏 苏州 张家港市示例路2号,沪A00002,司机乙",
            "KD2211026016198,340103,340121,117.285178,31.900476,117.191871,31.955677,安徽 合肥 庐阳区 固镇路,安徽 合肥 长丰县 岗集,皖A00003,司机丙",
            "KD2211026134788,340207,321183,118.388985,31.410982,119.177159,31.950434,安徽 芜湖 鸠江区,江苏 镇江 句容市,苏A00004,司机丁",
            "KD2211026509472,340103,340103,117.260545,31.899702,117.219105,31.924708,安徽 合肥 庐阳区 示例小区,安徽 合肥 庐阳区 大杨镇回填,皖A00005,司机戊",
            "KD2211026566568,340181,330302,117.242316,31.719689,120.661621,27.978736,安徽 合肥 经济技术开发区 佛掌南路,浙江 温州 温州市鹿城区示例路6号,皖A00006,司机己",
            "KD2211026607943,340181,330304,117.242214,31.708387,120.674635,27.954006,安徽 合肥 经济技术开发区 佛掌南路,浙江 温州 瓯海区 温州市经济技术开发区滨海园区示例大道7号,皖A00007,司机庚",
            "KD2211026721920,340181,330211,117.242316,31.719689,121.663837,29.943466,安徽 合肥 经济技术开发区 佛掌南路,浙江 宁波 镇海区 镇海区示例路8号,皖A00008,司机辛",
            "KD2211026726632,340181,330328,117.242214,31.708387,120.095706,27.79553,安徽 合肥 经济技术开发区 佛掌南路,浙江 温州 文成县 浙江省温州市文成县示例镇示例村示例路9号,皖A00009,司机壬",
            "KD2211026759665,340103,340122,117.278248,31.865619,117.472674,31.741447,安徽 合肥 庐阳区 庐阳美,安徽 合肥 肥东县 小王郢,皖A00009,司机壬"
    };

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.act_test);
    }

    @Override
    public void initData() {
        authLocationSdk();
    }

    @Override
    public void initUI() {
        et_shippingNoteNumber = findViewById(R.id.et_shippingNoteNumber);
        et_serialNumber = findViewById(R.id.et_serialNumber);
        et_fromCode = findViewById(R.id.et_fromCode);
        et_toCode = findViewById(R.id.et_toCode);

        btn_deliver = findViewById(R.id.btn_deliver);
        // All five buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        btn_deliver.setOnClickListener(this);

        btn_send = findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);

        btn_arrival = findViewById(R.id.btn_arrival);
        btn_arrival.setOnClickListener(this);

        btn_pause = findViewById(R.id.btn_pause);
        btn_pause.setOnClickListener(this);

        btn_restart = findViewById(R.id.btn_restart);
        btn_restart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A true result ignores the tap completely, so no position moves and no SDK call is made.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Stays null unless the scene supplies a reason string, and null is passed straight to the
        // SDK in scene 1.
        String orderSrc = null;
        switch (v.getId()) {
            case R.id.btn_deliver:
                // When countStart reaches the table length (10), this tap uploads nothing and
                // resets the position to 0, so the next tap starts again at row 0.
                if (countStart >= shippingNoteNumbersStrs.length) {
                    showToastShort("全部货物启运上传结束");
                    countStart = 0;
                    return;
                }
                ShippingNoteInfo[] startShipperInfo = getShippingNoteInfo(countStart);
                if (scene == 2) {
                    orderSrc = "[99]" + startShipperInfo[0].getVehicleNumber();
                }
                // Vehicle and driver are read back from the built record, so they always match row
                // countStart.
                LocationOpenApi.start(this, startShipperInfo[0].getVehicleNumber(), startShipperInfo[0].getDriverName(), orderSrc,
                        startShipperInfo, new OnResultListener() {
                            @Override
                            public void onFailure(String code, String msg) {
                                showToastShort(msg);
                                // The position advances on failure too, so a failed row is
                                // skipped, not retried.
                                countStart ++;
                            }

                            @Override
                            public void onSuccess(List<ShippingNoteInfo> shippingNoteInfos) {
                                // These values flow into every record getShippingNoteInfo builds
                                // afterward, including stop, pause and restart records.
                                interval = shippingNoteInfos.get(0).getInterval();
                                sendCount = shippingNoteInfos.get(0).getSendCount();
                                showToastShort("货物启运上传成功");
                                countStart ++;
                            }
                        });
                break;
            case R.id.btn_send:
                // Same reset rule as start, and it reuses the start-finished toast text.
                if (countSend >= shippingNoteNumbersStrs.length) {
                    showToastShort("全部货物启运上传结束");
                    countSend = 0;
                    return;
                }
                sendShipperInfo(countSend);
                break;
            case R.id.btn_arrival:
                // countEnd is never reset, so once it reaches 10 every later arrival tap only
                // shows the toast.
                if (countEnd >= shippingNoteNumbersStrs.length) {
                    showToastShort("全部货物到达上传结束");
                    return;
                }
                // In scene 3 the position moves before the record is built; for example, a first
                // tap with countEnd 0 stops row 1, the row that restart uses.
                if(scene == 3){
                    countEnd ++;
                }
                ShippingNoteInfo[] stopShipperInfo = getShippingNoteInfo(countEnd);
                if (scene == 2) {
                    orderSrc = "[99]" + stopShipperInfo[0].getVehicleNumber();
                } else if (scene == 4) {
                    // Scene 4 sends a fixed reason code with the arrival.
                    orderSrc = "[01]货主临时改变收货位置";
                }
                LocationOpenApi.stop(this, stopShipperInfo[0].getVehicleNumber(), stopShipperInfo[0].getDriverName(), orderSrc,
                        stopShipperInfo, new OnResultListener() {
                            @Override
                            public void onFailure(String code, String msg) {
                                showToastShort(msg);
                                // Failure advances the position as well, skipping the row.
                                countEnd ++;
                            }

                            @Override
                            public void onSuccess(List<ShippingNoteInfo> shippingNoteInfos) {
                                showToastShort("货物到达上传成功");
                                countEnd ++;
                            }
                        });
                break;
            case R.id.btn_pause:
                if(scene==3){
                    // Pause always uses row 0 with a fixed reason, whatever the other positions
                    // are.
                    count = 0;
                    ShippingNoteInfo[] pauseShipperInfo = getShippingNoteInfo(count);
                    LocationOpenApi.pause(TestActivity.this,pauseShipperInfo[0].getVehicleNumber(),pauseShipperInfo[0].getDriverName(),"[03]换手机 换车 换人",pauseShipperInfo,new OnResultListener(){
                        @Override
                        public void onFailure(String code, String msg) {
                            showToastShort(msg);
                        }
                        @Override
                        public void onSuccess(List<ShippingNoteInfo> shippingNoteInfos) {
                            showToastShort("货物暂停成功");
                        }
                    });
                }else{
                    showToastShort("当前场景无需暂停");
                }
                break;
            case R.id.btn_restart:
                if(scene==3){
                    // Restart always uses row 1, and the count field stays at 1 afterward.
                    count = 1;
                    ShippingNoteInfo[] restartShipperInfo = getShippingNoteInfo(count);
                    LocationOpenApi.restart(TestActivity.this,restartShipperInfo[0].getVehicleNumber(),restartShipperInfo[0].getDriverName(),"[02]换手机 换车 换人",restartShipperInfo,new OnResultListener(){
                        @Override
                        public void onFailure(String code, String msg) {
                            showToastShort(msg);
                        }
                        @Override
                        public void onSuccess(List<ShippingNoteInfo> shippingNoteInfos) {
                            // The values returned by restart replace the stored interval and
                            // sendCount before the follow-up send.
                            interval = shippingNoteInfos.get(0).getInterval();
                            sendCount = shippingNoteInfos.get(0).getSendCount();
                            showToastShort("货物重启成功");
                            // Immediately uploads a location for row 1, and that send's callback
                            // advances countSend even though countSend was not the row used.
                            sendShipperInfo(count);
                        }
                    });

                }else{
                    showToastShort("当前场景无需重启");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a full record (codes, coordinates, addresses, plate, driver, stored interval and
     * sendCount) for row count, which must be between 0 and 9 or the array access throws; the
     * parameter hides the count field.
     */
    private ShippingNoteInfo[] getShippingNoteInfo(int count) {
        shippingNoteInfos = new ShippingNoteInfo[1];
        ShippingNoteInfo shippingNoteInfo = new ShippingNoteInfo();
        shippingInfo = shippingNoteNumbersStrs[count].split(",");

        String shippingNoteNumber = shippingInfo[0];
        String fromCode = shippingInfo[1];
        String toCode = shippingInfo[2];

        shippingNoteInfo.setShippingNoteNumber(shippingNoteNumber);//运单号
        shippingNoteInfo.setSerialNumber("0000");//货物参考号
        shippingNoteInfo.setStartCountrySubdivisionCode(fromCode);//启运地编码
        shippingNoteInfo.setEndCountrySubdivisionCode(toCode);//到达地编码
        //起始纬度:Double类型
        shippingNoteInfo.setStartLatitude(Double.parseDouble(shippingInfo[4]));
        //起始经度:Double类型
        shippingNoteInfo.setStartLongitude(Double.parseDouble(shippingInfo[3]));
        //起始地址
        shippingNoteInfo.setStartLocationText(shippingInfo[7]);
        //到达纬度:Double类型
        shippingNoteInfo.setEndLatitude(Double.parseDouble(shippingInfo[6]));
        //到达经度:Double类型
        shippingNoteInfo.setEndLongitude(Double.parseDouble(shippingInfo[5]));
        //到达地址
        shippingNoteInfo.setEndLocationText(shippingInfo[8]);

        shippingNoteInfo.setVehicleNumber(shippingInfo[9]);//车辆牌照
        shippingNoteInfo.setDriverName(shippingInfo[10]);//驾驶员姓名
        // Copies the values from the last successful SDK callback, or 0 if none has succeeded yet.
        shippingNoteInfo.setInterval(interval);
        shippingNoteInfo.setSendCount(sendCount);
        shippingNoteInfos[0] = shippingNoteInfo;
        return shippingNoteInfos;
    }

    /**
     * Builds a minimal record with only waybill number, serial, interval and sendCount, with no
     * coordinates, vehicle or driver.
     */
    private ShippingNoteInfo[] getShippingNoteInfo2(int count) {
        shippingNoteInfos = new ShippingNoteInfo[1];
        ShippingNoteInfo shippingNoteInfo = new ShippingNoteInfo();
        shippingInfo = shippingNoteNumbersStrs[count].split(",");
        String shippingNoteNumber = shippingInfo[0];

        shippingNoteInfo.setShippingNoteNumber(shippingNoteNumber);//运单号
        shippingNoteInfo.setSerialNumber("0000");//货物参考号

        shippingNoteInfo.setInterval(interval);
        shippingNoteInfo.setSendCount(sendCount);
        shippingNoteInfos[0] = shippingNoteInfo;
        return shippingNoteInfos;
    }

    /**
     * Builds a record with waybill number, serial, plate and driver only, leaving out coordinates
     * and interval, then sends it with a null reason.
     */
    private void sendShipperInfo(int count) {
        shippingNoteInfos = new ShippingNoteInfo[1];
        ShippingNoteInfo shippingNoteInfo = new ShippingNoteInfo();
        shippingInfo = shippingNoteNumbersStrs[count].split(",");
        String shippingNoteNumber = shippingInfo[0];

        shippingNoteInfo.setShippingNoteNumber(shippingNoteNumber);//运单号
        shippingNoteInfo.setSerialNumber("0000");//货物参考号
        shippingNoteInfo.setVehicleNumber(shippingInfo[9]);//车辆牌照
        shippingNoteInfo.setDriverName(shippingInfo[10]);//驾驶员姓名

        shippingNoteInfos[0] = shippingNoteInfo;


        // Vehicle and driver are read from the record just built, so they match row count.
        LocationOpenApi.send(this, shippingNoteInfos[0].getVehicleNumber(), shippingNoteInfos[0].getDriverName(), null, shippingNoteInfos, new OnSendResultListener() {
            @Override
            public void onFailure(String errorCode, String errorMessage, List<ShippingNoteInfo> shippingNoteInfos) {
                // Failure advances countSend too, so the next send tap moves on to the next row.
                countSend ++;
                showToastShort(errorMessage);
            }

            @Override
            public void onSuccess(List<ShippingNoteInfo> shippingNoteResults) {
                // The send result overwrites the stored interval and sendCount, which the toast
                // then reports as milliseconds and a point count.
                interval = shippingNoteResults.get(0).getInterval();
                sendCount = shippingNoteResults.get(0).getSendCount();
                showToastShort("定位上传成功,间隔" + interval + "毫秒,上传点" + sendCount + "个");
                countSend ++;
            }
        });
    }
}
