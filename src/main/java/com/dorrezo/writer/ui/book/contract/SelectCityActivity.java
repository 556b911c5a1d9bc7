/*
 * Two-column picker of province and city, loaded from the city.json asset. onCreate parses the
 * asset with Gson into a list of Province objects, each holding its own cities; the left list
 * shows provinces and the right list shows the cities of the selected province. Both adapters read
 * the shared list and the two selected indices, and the select methods change those indices and
 * refresh the lists. The top-bar right button returns the chosen province and city names under
 * RESULT_CODE_CHOOSE_CITY.
 */
package com.dorrezo.writer.ui.book.contract;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.BaseResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.model.NamedItem;
import com.dorrezo.writer.ui.model.Province;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class SelectCityActivity extends ZWBaseActivity implements View.OnClickListener {
    public static final int RESULT_CODE_CHOOSE_CITY = 110001;

    private RecyclerView provinceList;
    private RecyclerView cityList;

    private ProvinceAdapter provinceAdapter;
    private CityAdapter cityAdapter;

    /**
     * Null until parsing succeeds; while it is null, both adapters report zero rows.
     */
    private List<Province> cities;
    /**
     * Index into the selected province's city list; it is set back to 0 whenever the province
     * changes.
     */
    private int selectedCity;
    private int selectedProvince;

    protected void initToolBar() {
        topBar.setCenterTitle(getString(R.string.select_city));
        topBar.setOnClickListener(this);
        topBar.setRightButtonText("\u786e\u5b9a");
        topBar.setRightTextColor(getResources().getColor(R.color.color_508cee));
    }

    /**
     * Only the city list is refreshed, since the province highlight does not change.
     */
    private void selectCity(int position) {
        selectedCity = position;
        cityAdapter.notifyDataSetChanged();
    }

    /**
     * The city index goes back to 0 so it cannot point past the end of the new province's city
     * list. Both lists rebind, because the highlight and the city rows both change.
     */
    private void selectProvince(int index) {
        selectedProvince = index;
        selectedCity = 0;
        provinceAdapter.notifyDataSetChanged();
        cityAdapter.notifyDataSetChanged();
    }

    protected void initView() {
        provinceList = findViewById(R.id.rc_province);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        provinceList.setLayoutManager(llm);
        provinceAdapter = new ProvinceAdapter();
        provinceList.setAdapter(provinceAdapter);

        cityList = findViewById(R.id.rc_city);
        LinearLayoutManager llm2 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        cityList.setLayoutManager(llm2);
        cityAdapter = new CityAdapter();
        cityList.setAdapter(cityAdapter);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.btn_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right_title:
                // The IDs are looked up, but only the names go into the result intent.
                String provinceId = cities.get(selectedProvince).id;
                String provinceName = cities.get(selectedProvince).name;
                String cityId = cities.get(selectedProvince).cities.get(selectedCity).itemId;
                String cityName = cities.get(selectedProvince).cities.get(selectedCity).itemName;
                Intent intent = new Intent();
                intent.putExtra("province", provinceName);
                intent.putExtra("city", cityName);
                setResult(RESULT_CODE_CHOOSE_CITY, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_select_city);
        initToolBar();
        initView();
        Gson gson = new Gson();
        String string = readResCityInfo();
        // Expects JSON for a BaseResponse whose data is a province list. Any exception is
        // swallowed and leaves cities null, so both lists stay empty; empty text gives a null
        // response, and its getData call throws and is caught the same way.
        try {
            BaseResponse<List<Province>> baseResponse = gson.fromJson(string,
                    new TypeToken<BaseResponse<List<Province>>>() {
                    }.getType());
            cities = baseResponse.getData();
            // Selecting index 0 highlights the first province and fills the city list with its
            // cities.
            selectProvince(0);
        } catch (Exception e) {
        }
    }

    /**
     * 读取本地资源
     */

    public static String readResCityInfo() {
        StringBuilder result = new StringBuilder();
        String fileName = "city.json";
        try {
            InputStream is = App.getInstance().getApplicationContext().getAssets().open(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                result.append(line + "\n");
            }
            br.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.ProvinceHolder> {

        @Override
        public ProvinceHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_province, viewGroup, false);
            return new ProvinceHolder(v);
        }

        @Override
        public void onBindViewHolder(ProvinceHolder customViewHolder, int i) {
            // The background is set in both branches because rows are recycled and could keep an
            // old highlight.
            if (selectedProvince == i) {
                customViewHolder.name.setBackgroundResource(R.color.color_f5f5f9);
            } else {
                customViewHolder.name.setBackgroundResource(R.color.white);
            }
            customViewHolder.name.setText(cities.get(i).name);
            // The row position is stored as tag text; the click listener parses it back to pick
            // the province.
            customViewHolder.name.setTag(String.valueOf(i));
        }

        @Override
        public int getItemCount() {
            return (null == cities ? 0 : cities.size());
        }

        public class ProvinceHolder extends RecyclerView.ViewHolder {
            public TextView name;

            public ProvinceHolder(View itemView) {
                super(itemView);
                this.name = itemView.findViewById(R.id.tv_name);
                // One listener per holder that reads the tag at click time, so a recycled holder
                // acts on the row it currently shows.
                this.name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = NumberUtils.parseInt(v.getTag().toString());
                        selectProvince(position);
                    }
                });
            }
        }
    }

    class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityHolder> {

        /**
         * Holds only the row bound last and is used within onBindViewHolder.
         */
        private NamedItem currentCity;

        @Override
        public CityHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_city, viewGroup, false);
            return new CityHolder(v);
        }

        @Override
        public void onBindViewHolder(CityHolder customViewHolder, int i) {
            currentCity = cities.get(selectedProvince).cities.get(i);
            // Visibility is set in both branches for recycled rows; INVISIBLE keeps the mark's
            // space, so names stay aligned.
            if (selectedCity == i) {
                customViewHolder.mark.setVisibility(View.VISIBLE);
            } else {
                customViewHolder.mark.setVisibility(View.INVISIBLE);
            }
            customViewHolder.name.setText(currentCity.itemName);
            customViewHolder.itemView.setTag(String.valueOf(i));
        }

        @Override
        public int getItemCount() {
            // The row count follows the selected province, so notifyDataSetChanged after a
            // province change rebuilds the list with the new cities.
            return (null == cities ? 0 : cities.get(selectedProvince).cities.size());
        }

        public class CityHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public ImageView mark;

            public CityHolder(View itemView) {
                super(itemView);
                this.name = itemView.findViewById(R.id.tv_name);
                this.mark = itemView.findViewById(R.id.iv_mark);
                // The whole city row takes clicks, while in the province list only the name text
                // does.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = NumberUtils.parseInt(v.getTag().toString());
                        selectCity(position);
                    }
                });
            }
        }
    }
}
