/*
 * Binds a list of countries to a list view, showing each country's title in the platform's
 * single-line list row. The list is held by reference, so every adapter method reads the caller's
 * current contents.
 */
package ge.lanmaster.catalogue.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ge.lanmaster.catalogue.model.Country;

import java.util.List;

public class CountryListViewAdapter extends BaseAdapter {
    private List<Country> mCountries;
    private LayoutInflater mLayoutInflater;

    public CountryListViewAdapter(Activity pActivity, List<Country> pData){
        mLayoutInflater = pActivity.getLayoutInflater();
        mCountries = pData;
    }

    @Override
    public int getCount() {
        return mCountries.size();
    }

    @Override
    public Object getItem(int pPosition) {
        return mCountries.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        // The position doubles as the id.
        return pPosition;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        // A row is inflated only when there is none to recycle. The title is set on every call, so
        // a recycled row never shows a stale country.
        if(pConvertView == null){
            pConvertView = mLayoutInflater.inflate(android.R.layout.simple_list_item_1, pParent, false);
        }
        TextView labelTextView = pConvertView.findViewById(android.R.id.text1);
        labelTextView.setText(mCountries.get(pPosition).getTitle());
        return pConvertView;
    }
}
