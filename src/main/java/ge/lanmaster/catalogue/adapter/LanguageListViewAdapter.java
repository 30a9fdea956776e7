/*
 * Binds a list of languages to a list view, showing each language's title in the platform's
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

import ge.lanmaster.catalogue.model.Language;

import java.util.List;

public class LanguageListViewAdapter extends BaseAdapter{
    private List<Language> mLanguages;
    private LayoutInflater mLayoutInflater;

    public LanguageListViewAdapter(Activity pActivity, List<Language> pData){
        mLayoutInflater = pActivity.getLayoutInflater();
        mLanguages = pData;
    }

    @Override
    public int getCount() {
        return mLanguages.size();
    }

    @Override
    public Object getItem(int pPosition) {
        return mLanguages.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        // The position doubles as the id.
        return pPosition;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        // A row is inflated only when there is none to recycle. The title is set on every call, so
        // a recycled row never shows a stale language.
        if(pConvertView == null){
            pConvertView = mLayoutInflater.inflate(android.R.layout.simple_list_item_1, pParent, false);
        }
        TextView labelTextView = pConvertView.findViewById(android.R.id.text1);
        labelTextView.setText(mLanguages.get(pPosition).getTitle());
        return pConvertView;
    }
}
