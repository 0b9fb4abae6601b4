/*
 * Country picker: builds one CountryViewBean per CountryUtils key, sorts them with
 * ContactItemComparator, and shows them through CountryAdapter. A tap returns the chosen name and
 * phone code as a result and closes the screen.
 */
package com.belnenix.smartsensor.ui;

import android.content.Intent;
import android.widget.ListView;

import com.belnenix.bean.CountryViewBean;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.view.BaseActivity;
import com.belnenix.smartsensor.view.ContactItemComparator;
import com.belnenix.utils.ContactItemInterface;
import com.belnenix.utils.CountryUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Country picker: the picked country's name and phone code go back to the screen that asked as
 * COUNTRY_NAME and PHONE_CODE.
 */
public class CountryListActivity extends BaseActivity<ICountryListView, CountryListPresenter>
        implements ICountryListView {

    @Override
    protected void initView() {
        setDisplayHomeAsUpEnabled();
        List<ContactItemInterface> countries = new ArrayList<>();
        for (String key : CountryUtils.getCountryKeys()) {
            countries.add(new CountryViewBean(CountryUtils.getCountryTitle(key),
                    CountryUtils.getCountryNum(key), key));
        }
        // The click handler indexes this same sorted list by position, so its order must match the
        // adapter's rows.
        Collections.sort(countries, new ContactItemComparator());
        ListView listView = findViewById(R.id.country_list_view);
        listView.setAdapter(new CountryAdapter(this, R.layout.list_item_country, countries));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The cast holds because every entry added above is a CountryViewBean.
            CountryViewBean country = (CountryViewBean) countries.get(position);
            Intent intent = new Intent();
            intent.putExtra("COUNTRY_NAME", country.getCountryName());
            // The phone code comes from CountryUtils.getCountryNum, stored as the bean's number.
            intent.putExtra("PHONE_CODE", country.getNumber());
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    protected CountryListPresenter createPresenter() {
        return new CountryListPresenter(this);
    }

    @Override
    public boolean needLogin() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_country_list;
    }
}
