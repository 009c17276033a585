/*
 * Attaches the nine views of one thesaurus row to the holder's fields after inflation and detaches
 * them again, so the holder can be released without keeping views alive.
 */
package com.elratra.app.pocketthesaurus.adapter;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elratra.app.pocketthesaurus.R;

public class ThesaurusWordAdapter$RecyclerViewHolders_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so this reference marks whether the bindings are still live.
   */
  private ThesaurusWordAdapter.RecyclerViewHolders target;

  public ThesaurusWordAdapter$RecyclerViewHolders_ViewBinding(
      ThesaurusWordAdapter.RecyclerViewHolders target, View source) {
    this.target = target;
    // Each lookup finds the view by ID and casts it to the given class; the quoted field name
    // appears in the error thrown when the ID is missing or the view has another type.
    target.mMeaning = Utils.findRequiredViewAsType(source, R.id.txtMeaning, "field 'mMeaning'", TextView.class);
    target.mType = Utils.findRequiredViewAsType(source, R.id.tvType, "field 'mType'", TextView.class);
    target.mSynonym = Utils.findRequiredViewAsType(source, R.id.tvSynonym, "field 'mSynonym'", TextView.class);
    target.mSynonymText = Utils.findRequiredViewAsType(source, R.id.tvSynonymText, "field 'mSynonymText'", TextView.class);
    target.mAntonym = Utils.findRequiredViewAsType(source, R.id.tvAntonym, "field 'mAntonym'", TextView.class);
    target.mAntonymText = Utils.findRequiredViewAsType(source, R.id.tvAntonymText, "field 'mAntonymText'", TextView.class);
    target.cardSynonym = Utils.findRequiredViewAsType(source, R.id.cardSynonym, "field 'cardSynonym'", CardView.class);
    target.mSwitchSynonyms = Utils.findRequiredViewAsType(source, R.id.switchSynonyms, "field 'mSwitchSynonyms'", Switch.class);
    target.mSwitchAntonyms = Utils.findRequiredViewAsType(source, R.id.switchAntonyms, "field 'mSwitchAntonyms'", Switch.class);
  }

  @Override
  public void unbind() {
    ThesaurusWordAdapter.RecyclerViewHolders target = this.target;
    // Because the target is nulled before the fields, a second unbind throws here instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMeaning = null;
    target.mType = null;
    target.mSynonym = null;
    target.mSynonymText = null;
    target.mAntonym = null;
    target.mAntonymText = null;
    target.cardSynonym = null;
    target.mSwitchSynonyms = null;
    target.mSwitchAntonyms = null;
  }
}
