/*
 * Binds a list of catalogue configs to a list view, showing each config's title and description in
 * the platform's two-line list row. The list is stored by reference, so getCount, getItem and
 * getView always read the caller's current contents.
 */
package ge.lanmaster.catalogue.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ge.lanmaster.catalogue.model.CatalogueConfig;

import java.util.List;

public class CatalogueListViewAdapter extends BaseAdapter{
    private List<CatalogueConfig> mCatalogueConfigs;
    private LayoutInflater mLayoutInflater;

    public CatalogueListViewAdapter(Activity pActivity, List<CatalogueConfig> pData){
        mLayoutInflater = pActivity.getLayoutInflater();
        mCatalogueConfigs = pData;
    }

    @Override
    public int getCount() {
        return mCatalogueConfigs.size();
    }

    @Override
    public Object getItem(int pPosition) {
        return mCatalogueConfigs.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        // The position doubles as the id, so ids follow position rather than a particular config.
        return pPosition;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        // A row is inflated only when there is none to recycle. Both text fields are set on every
        // call, so a recycled row never keeps the previous config's text.
        if(pConvertView == null){
            pConvertView = mLayoutInflater.inflate(android.R.layout.simple_list_item_2, pParent, false);
        }
        CatalogueConfig catalogueConfig = mCatalogueConfigs.get(pPosition);
        TextView titleTextView = pConvertView.findViewById(android.R.id.text1);
        titleTextView.setText(catalogueConfig.getTitle());
        TextView descriptionTextView = pConvertView.findViewById(android.R.id.text2);
        descriptionTextView.setText(catalogueConfig.getDescription());
        return pConvertView;
    }
}
