package com.baidu.location;

class LocateTask implements Runnable {
   final Locator locator;

   LocateTask(Locator target) {
      this.locator = target;
   }

   @Override
   public void run() {
      // locate runs on the target only while the switch is on; otherwise this does nothing.
      if(LocationSwitch.isOn()) {
         this.locator.locate();
      }

   }
}
