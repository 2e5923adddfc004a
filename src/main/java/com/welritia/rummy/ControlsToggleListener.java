package com.welritia.rummy;

import android.widget.CompoundButton;

import org.json.JSONObject;

import utils.MessageSender;
import utils.MessageTypes;

final class ControlsToggleListener implements CompoundButton.OnCheckedChangeListener {
   private PlayingActivity activity;

   ControlsToggleListener(PlayingActivity activity) {
      this.activity = activity;
   }

   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      if(isChecked) {
         this.activity.config.isTableFull = true;
      } else {
         this.activity.config.isTableFull = false;
      }

      try {
         JSONObject payload = new JSONObject();
         byte controlsValue;
         if(isChecked) {
            controlsValue = 1;
         } else {
            controlsValue = 0;
         }

         // The server gets 1 or 0 under "flags._controls". config.isTableFull is set before
         // the send, so the local flag changes even if building or sending the payload throws.
         payload.put("flags._controls", controlsValue);
         MessageSender.send(payload, MessageTypes.uusCode);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
