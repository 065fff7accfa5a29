package com.baidu.location;

class I_2 implements Runnable {
   final H_2 a;

   I_2(H_2 target) {
      this.a = target;
   }

   @Override
   public void run() {
      // Q runs on the target only when bU returns true; otherwise this does nothing.
      if(u_2.bU()) {
         this.a.Q();
      }

   }
}
