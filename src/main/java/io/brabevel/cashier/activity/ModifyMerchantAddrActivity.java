/*
 * Lets the store change its address by choosing a five-level area chain (province, city, district,
 * town, village) in two wheel picker dialogs and then typing a street address. Each level's list
 * is fetched with LoadListTask using the parent area's code, and the result fills both a
 * name-to-code map and an ordered code list for that level. Picker confirm handlers turn the
 * chosen names back into codes, scroll callbacks reload the levels below the scrolled wheel, and
 * saveAddress sends the codes with the address through UpdateAddressTask. On success the returned
 * Merchant replaces the cached one and the screen closes.
 */
package io.brabevel.cashier.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.brabevel.cashier.R;
import io.brabevel.cashier.helper.AppDataHelper;
import io.brabevel.cashier.entity.Area;
import io.brabevel.cashier.entity.Merchant;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.LoadListTask;
import io.brabevel.cashier.task.UpdateAddressTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenviza.AppException;
import net.zenviza.android.util.ActionGuard;
import net.zenviza.android.util.KeyboardHelper;
import net.zenviza.android.util.ToastUtils;
import net.zenviza.android.widget.wheel.OnWheelScrollListener;
import net.zenviza.android.widget.wheel.WheelDialog;
import net.zenviza.android.widget.wheel.WheelPickerDialog;
import net.zenviza.android.widget.wheel.WheelView;
import net.zenviza.util.StringUtils;

/**
 * 修改门店地址
 */
public class ModifyMerchantAddrActivity extends BaseCashierActivity implements View.OnClickListener, OnWheelScrollListener {
    /**
     * Display-only views: the first shows the area names joined with "-", the second the
     * town-village pair; the code fields below are what saveAddress actually submits.
     */
    private TextView areaTextView;
    private TextView townVillageTextView;
    private EditText addressEditText;

    /**
     * Codes of the current selection, filled from the cached merchant in initViews and replaced by
     * the picker confirm handlers; saveAddress rejects a null districtCode or townCode.
     */
    private String provinceCode;
    private String cityCode;
    private String districtCode;
    private String townCode;
    /**
     * Starts as "" and is reset to "" rather than null, because the village is optional and
     * saveAddress never checks it.
     */
    private String villageCode = "";

    /**
     * Name-to-code maps for each level; the pickers report selected names, so the confirm handlers
     * translate them here, and when two areas of one level share a name the later put wins.
     */
    private Map<String, String> provinceCodeByName = new HashMap<String, String>();
    private Map<String, String> cityCodeByName = new HashMap<String, String>();
    private Map<String, String> districtCodeByName = new HashMap<String, String>();
    private Map<String, String> townCodeByName = new HashMap<String, String>();
    private Map<String, String> villageCodeByName = new HashMap<String, String>();

    /**
     * Codes in the same order as the wheel items, so index i is wheel item i; onScrollFinished and
     * the preselection in loadAreasAndSelect depend on that alignment.
     */
    private List<String> provinceCodes = new ArrayList<String>();
    private List<String> cityCodes = new ArrayList<String>();
    private List<String> districtCodes = new ArrayList<String>();
    private List<String> townCodes = new ArrayList<String>();
    private List<String> villageCodes = new ArrayList<String>();

    /**
     * The dialog currently open; it is replaced each time a picker is shown, and onScrollFinished
     * loads the lower levels into it.
     */
    private WheelPickerDialog pickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_merchant_address);

        initViews();

    }

    @Override
    public void onClick(View view) {
        // When ActionGuard.canProceed rejects the click, nothing happens for any of the three
        // views.
        if (!ActionGuard.canProceed(this)) {
            return;
        }

        switch (view.getId()) {
        case R.id.toolbar_clickable_text: // 提交修改
            saveAddress();
            break;
        case R.id.modify_merchant_address1:
            showProvincePicker();
            break;
        case R.id.modify_merchant_address2:
            showTownPicker();
            break;
        default:
            break;
        }

    }

    /**
     * Builds a three-wheel dialog whose wheel ids 1, 2 and 3 are the same level numbers used by
     * setItems and onScrollFinished, shows it empty, and then starts loadAreasAndSelect at level 1
     * with parent "0" and select true, which preselects the current codes and loads city and
     * district in turn.
     */
    private void showProvincePicker() {
        try {
            pickerDialog = new WheelPickerDialog(this);
            pickerDialog.setVisibleItems(10).setWheels(3, new int[] { 1, 2, 3 }, new int[] { 0, 0, 0 })
                    .setOnConfirmListener(new WheelDialog.OnConfirmListener() {
                        @Override
                        public void onClick(String[] _values) {
                            String provinceName = _values[0];
                            String cityName = _values[1];
                            String districtName = _values[2];
                            // These lookups only see the names from the latest load of each level,
                            // because loading a level clears that level's map and the maps below
                            // it.
                            provinceCode = provinceCodeByName.get(provinceName);
                            cityCode = cityCodeByName.get(cityName);
                            districtCode = districtCodeByName.get(districtName);
                            // The old town and village belong to the old district.
                            townCode = null;
                            villageCode = "";

                            String area = provinceName + "-" + cityName + "-" + districtName;
                            areaTextView.setText(area);
                            // Clearing the town text matches townCode being reset to null, so
                            // saveAddress will ask for a town until the town picker is confirmed.
                            townVillageTextView.setText("");

                            // 更换省市区后立即弹出乡镇选择对话框
                            showTownPicker();
                        }
                    }).setOnWheelScrollListener(this).create().show();
            // 弹出省市区选择对话框
            loadAreasAndSelect(pickerDialog, 1, "0", true);
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a district there is no parent for the town list, so this falls back to the province
     * picker, whose confirm handler reopens this picker.
     */
    private void showTownPicker() {
        try {
            // 没有选择省市区，则弹出省市区选择对话框
            if (StringUtils.isEmpty(districtCode)) {
                showProvincePicker();
            } else {
                pickerDialog = new WheelPickerDialog(this);
                // Wheels 4 and 5 are towns and villages; the load below starts at level 4 under
                // districtCode with select true, so the saved townCode and villageCode are
                // preselected when they are still in the lists.
                pickerDialog.setVisibleItems(10).setWheels(2, new int[] { 4, 5 }, new int[] { 0, 0 })
                        .setOnWheelScrollListener(this).setOnConfirmListener(new WheelDialog.OnConfirmListener() {
                            @Override
                            public void onClick(String[] _values) {
                                String townName = _values[0];
                                String villageName = _values[1];
                                townCode = townCodeByName.get(townName);
                                // A village name that is not in the map leaves villageCode as ""
                                // instead of null.
                                villageCode = villageCodeByName.get(villageName) == null ? ""
                                        : villageCodeByName.get(villageName);

                                String townVillage = townName + "-" + villageName;
                                townVillageTextView.setText(townVillage);
                            }
                        }).create().show();
                // 弹出乡镇村选择对话框
                loadAreasAndSelect(pickerDialog, 4, districtCode, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStarted(WheelView _wheel) {
    }

    @Override
    public void onScrollFinished(WheelView _wheel) {
        // Maps the scrolled wheel's position to a code and reloads the next level without
        // preselection. For example, settling wheel 1 on item 3 takes provinceCodes.get(3) and
        // loads level 2, which then loads level 3 under its first city.
        String code = null;
        int index = _wheel.getCurrentItem();
        switch (_wheel.getId()) {
        case 1:
            code = provinceCodes.get(index);
            loadAreas(pickerDialog, 2, code);
            break;
        case 2:
            code = cityCodes.get(index);
            loadAreas(pickerDialog, 3, code);
            break;
        // Wheels 3 and 5 fall to default because nothing below them is shown in the same dialog.
        case 4:
            code = townCodes.get(index);
            loadAreas(pickerDialog, 5, code);
            break;
        default:
            break;
        }
    }

    // //////////////////////////// private ////////////////////////////

    private void initViews() {

        TextView titleTextView = (TextView) findViewById(R.id.toolbar_title);
        titleTextView.setText("门店地址");

        Button toolbarBackBtn = (Button) findViewById(R.id.toolbar_back);
        toolbarBackBtn.setVisibility(View.VISIBLE);

        TextView toolbarTextView = (TextView) findViewById(R.id.toolbar_clickable_text);
        toolbarTextView.setVisibility(View.VISIBLE);
        toolbarTextView.setClickable(true);
        toolbarTextView.setText("保存");
        toolbarTextView.setOnClickListener(this);

        areaTextView = (TextView) findViewById(R.id.modify_merchant_address1);
        townVillageTextView = (TextView) findViewById(R.id.modify_merchant_address2);
        addressEditText = (EditText) findViewById(R.id.modify_merchant_address3);
        // The editor action runs saveAddress through the same guard as the toolbar button and
        // returns false, so the event is not reported as consumed.
        addressEditText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        addressEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (ActionGuard.canProceed(ModifyMerchantAddrActivity.this)) {
                    saveAddress();
                }
                return false;
            }
        });

        // 初始化当前门店地址
        final Merchant merchant = AppDataHelper.loadAppInfo();
        // The screen is prefilled only when a cached merchant has a non-empty province name;
        // otherwise the codes stay null, villageCode stays "", and the user must pick an area
        // before saving.
        if (merchant != null && !StringUtils.isEmpty(merchant.getProvince().getAreaName())) {
            provinceCode = merchant.getProvince().getAreaCode();
            cityCode = merchant.getCity().getAreaCode();
            districtCode = merchant.getDistrict().getAreaCode();
            townCode = merchant.getTown().getAreaCode();
            villageCode = merchant.getVillage().getAreaCode();
            String province_city_district = merchant.getProvince().getAreaName() + "-"
                    + merchant.getCity().getAreaName() + "-" + merchant.getDistrict().getAreaName();
            String townName = merchant.getTown().getAreaName();
            // When the village name is empty, only the town is shown; for example, town "A" with
            // no village displays "A" rather than "A-".
            String town_village = StringUtils.isEmpty(merchant.getVillage().getAreaName()) ? townName
                    : merchant.getTown().getAreaName() + "-" + merchant.getVillage().getAreaName();
            String address = merchant.getBetterAddress();

            areaTextView.setText(province_city_district);
            townVillageTextView.setText(town_village);
            addressEditText.setText(address);
            // Puts the cursor after the existing text; this expects getBetterAddress to return a
            // non-null string.
            addressEditText.setSelection(address.length());
        }

        // 点击空白处隐藏软键盘
        final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.modify_address_root_layout);
        final KeyboardHelper hideKeyboardHelper = new KeyboardHelper(this);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardHelper.hide(rootLayout);
            }
        });

    }

    // 提交更新地址
    private void saveAddress() {
        String address = addressEditText.getText().toString();

        // Checks run in this order, so only the first problem is reported: an empty address, then
        // a missing district, then a missing town.
        if (address.isEmpty()) {
            ToastUtils.show("门店地址不完整");
        } else if (districtCode == null) {
            ToastUtils.show("请选择省市区");
        } else if (townCode == null) {
            ToastUtils.show("请选择街道/乡镇");
        } else {
            // The village is optional here, so villageCode may be "" when it is sent.
            UpdateAddressTask task = new UpdateAddressTask(this, provinceCode, cityCode,
                    districtCode, townCode, villageCode, address);
            task.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                @Override
                public void onFinished(Context _context, boolean _success, Object... _params) {
                    if (_success) {
                        Toast.makeText(_context, "地址修改成功", Toast.LENGTH_SHORT).show();
                        // The task's first result is cast to Merchant and cached before finish(),
                        // so other screens that read AppDataHelper see the new address.
                        AppDataHelper.saveAppInfo((Merchant) _params[0]); // 保存最新的地址到app缓存
                        finish();
                    } else {
                        Toast.makeText(_context, "地址修改失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            task.execute();
        }
    }

    private void loadAreas(final WheelPickerDialog dialog, final int level, final String parentCode) {
        // Used by scroll changes: with select false each reloaded level defaults to index 0, so
        // the wheels below show their first entries.
        loadAreasAndSelect(dialog, level, parentCode, false);
    }

    @SuppressWarnings("unchecked")
    private void loadAreasAndSelect(final WheelPickerDialog dialog, final int level,
            final String parentCode, final boolean select) {
        // The province list is requested with parent code "0", and every other level with the code
        // of the area chosen one level up.
        LoadListTask loadListTask = new LoadListTask(this, parentCode);
        loadListTask.setOnTaskFinishedListener(new BaseTask.TaskListener() {
            @Override
            public void onFinished(Context _context, boolean _success, Object... _params) {
                try {
                    if (_success) {
                        List<Area> areas = (List<Area>) _params[0];
                        // An empty list returns before anything is cleared or set, so the wheels
                        // and code lists keep their previous contents and no deeper level is
                        // loaded.
                        if (areas.size() == 0) { // 如果返回的区域列表为空，则不再选择下一级区域，直接返回
                            log.warn("获取的区域列表为空，下一步操作可能出现致命错误，请检查");
                            return;
                        } else {
                            // Loading level n clears the maps and lists for level n and every
                            // level below it, so indexes and names always refer to the wheels
                            // currently shown; level 1 clears nothing.
                            if (level == 2) { // 如果选择省，清空下级地区所有列表
                                cityCodeByName.clear();
                                districtCodeByName.clear();
                                townCodeByName.clear();
                                villageCodeByName.clear();

                                cityCodes.clear();
                                districtCodes.clear();
                                townCodes.clear();
                                villageCodes.clear();
                            } else if (level == 3) { // 如果选择市，清空下级城市所有列表
                                districtCodeByName.clear();
                                townCodeByName.clear();
                                villageCodeByName.clear();

                                districtCodes.clear();
                                townCodes.clear();
                                villageCodes.clear();
                            } else if (level == 4) { // 如果选择区（县），清空下级城市所有列表
                                townCodeByName.clear();
                                villageCodeByName.clear();

                                townCodes.clear();
                                villageCodes.clear();
                            } else if (level == 5) { // 如果选择乡镇，清空下级城市所有列表
                                villageCodeByName.clear();
                                villageCodes.clear();
                            }
                            // Names and codes are filled in the same loop, so _values[i] and the
                            // level's code list at index i describe the same area.
                            String[] _values = new String[areas.size()];

                            Area area;
                            for (int i = 0; i < areas.size(); i++) {
                                area = areas.get(i);
                                _values[i] = area.getAreaName();
                                if (level == 1) {
                                    provinceCodeByName.put(area.getAreaName(), area
                                            .getAreaCode());
                                    provinceCodes.add(area.getAreaCode());
                                } else if (level == 2) { // 市
                                    cityCodeByName.put(area.getAreaName(), area.getAreaCode());
                                    cityCodes.add(area.getAreaCode());
                                } else if (level == 3) { // 区
                                    districtCodeByName.put(area.getAreaName(), area.getAreaCode());
                                    districtCodes.add(area.getAreaCode());
                                } else if (level == 4) { // 乡镇
                                    townCodeByName.put(area.getAreaName(), area.getAreaCode());
                                    townCodes.add(area.getAreaCode());
                                } else if (level == 5) { // 村
                                    villageCodeByName.put(area.getAreaName(), area.getAreaCode());
                                    villageCodes.add(area.getAreaCode());
                                }
                            }

                            dialog.setItems(level, _values);

                            // Index 0 is used when select is false. Otherwise it is the position
                            // of the current code in the fresh list, for example
                            // cityCodes.indexOf(cityCode) is 2 when the saved city is the third
                            // entry.
                            int index = 0;
                            if (select) {
                                if (level == 1) {
                                    index = provinceCodes.indexOf(provinceCode);
                                } else if (level == 2) {
                                    index = cityCodes.indexOf(cityCode);
                                } else if (level == 3) {
                                    index = districtCodes.indexOf(districtCode);
                                } else if (level == 4) {
                                    index = townCodes.indexOf(townCode);
                                } else if (level == 5) {
                                    index = villageCodes.indexOf(villageCode);
                                }
                                // A saved code that is absent from the new list, such as an old
                                // city after a province change, gives -1 and falls back to the
                                // first item.
                                if (index < 0) {
                                    index = 0;
                                }
                                dialog.setItemsAndSelect(level, _values, index);
                            }
                            // The next level is loaded under the selected area, or under the first
                            // area when there is no selection; level 3 and level 5 end their
                            // chains, and each picker dialog only starts from level 1 or 4.
                            if (level == 1 || level == 2 || level == 4) { // 到村一级则不再循环加载
                                loadAreasAndSelect(dialog, level + 1, areas.get(index)
                                        .getAreaCode(), select);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the callback, including a failed cast of the result list, is
                    // only printed, and the wheels stay as they were.
                    e.printStackTrace();
                }
            }
        });
        loadListTask.execute();
    }

}
