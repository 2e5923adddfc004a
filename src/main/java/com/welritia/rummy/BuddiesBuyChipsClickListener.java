/*
 * Handles a buy-chips click by first closing the buy-chips dialog if it is open. When store data
 * is already held it opens the Store screen. Otherwise it shows a wait notice and sends an empty
 * request with MessageTypes.csnewCode.
 */
package com.welritia.rummy;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;

import utils.MessageSender;
import utils.MessageTypes;

final class BuddiesBuyChipsClickListener
  implements View.OnClickListener
{
  final Activity_Buddies activity;

  BuddiesBuyChipsClickListener(Activity_Buddies activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    if ((this.activity.buyChipsDialog != null) && (this.activity.buyChipsDialog.isShowing())) {
      this.activity.buyChipsDialog.dismiss();
    }
    // An empty storeData of length 0 skips the Store and takes the request path below.
    if (this.activity.gameConfig.tracker.storeData.length() > 0)
    {
      Intent intent = new Intent(this.activity, Store.class);
      intent.putExtra("DATA", this.activity.gameConfig.tracker.storeData.toString());
      intent.putExtra("isTableScreen", false);
      this.activity.startActivity(intent);
      this.activity.overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
      return;
    }
    this.activity.showNotice(this.activity.getResources().getString(R.string.PleaseWait));
    MessageSender.send(new JSONObject(), MessageTypes.csnewCode);
  }
}
