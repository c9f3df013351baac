package app.ui2;

import androidx.viewpager.widget.ViewPager;

import pager.BasePagerAdapter;

import java.util.ArrayList;

public final class ScreenPagerAdapter extends BasePagerAdapter implements StringCallback {
   public boolean committing;
   public androidx.fragment.app.a_2 currentTransaction = null;
   public androidx.fragment.app.p_2 primaryFragment = null;
   public final androidx.fragment.app.F_2 fragmentManager;
   public final ArrayList fragments;
   public final ArrayList titles;

   public ScreenPagerAdapter(androidx.fragment.app.F_2 fragmentManager) {
      this.fragmentManager = fragmentManager;
      this.fragments = new ArrayList<>();
      this.titles = new ArrayList<>();
   }

   @Override
   public final void detachFragment(androidx.fragment.app.p_2 fragment) {
      // One transaction is created lazily and collects every detach until commitPending.
      if (this.currentTransaction == null) {
         androidx.fragment.app.F_2 manager = this.fragmentManager;
         this.currentTransaction = new androidx.fragment.app.a_2(manager);
      }

      androidx.fragment.app.a_2 transaction = this.currentTransaction;
      androidx.fragment.app.F_2 attached = fragment.g0;
      // A fragment bound to another manager cannot be detached here.
      if (attached != null && attached != transaction.q) {
         throw new IllegalStateException("Cannot detach Fragment attached to a different FragmentManager. Fragment "
               + fragment.toString() + " is already attached to a FragmentManager.");
      }

      transaction.b(new androidx.fragment.app.M_2(6, fragment));
      // A detached fragment can no longer be the primary one.
      if (fragment.equals(this.primaryFragment)) {
         this.primaryFragment = null;
      }
   }

   @Override
   public final void commitPending() {
      androidx.fragment.app.a_2 transaction = this.currentTransaction;
      if (transaction != null) {
         // The committing flag blocks a re-entrant commit while one is in progress.
         if (!this.committing) {
            try {
               this.committing = true;
               if (transaction.g) {
                  throw new IllegalStateException("This transaction is already being added to the back stack");
               }

               transaction.h = false;
               transaction.q.w(transaction, true);
            } finally {
               this.committing = false;
            }
         }

         // Cleared even when the commit was skipped, so the next detach starts a new transaction.
         this.currentTransaction = null;
      }
   }

   @Override
   public final void validatePager(ViewPager pager) {
      // -1 is View.NO_ID; a pager without an id is rejected.
      if (pager.getId() == -1) {
         throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
      }
   }

   /**
    * titles and fragments are parallel lists and must stay the same length, index for index.
    */
   public final void addFragment(androidx.fragment.app.p_2 fragment, String title) {
      this.titles.add(title);
      this.fragments.add(fragment);
   }

   public final androidx.fragment.app.p_2 getFragment(int position) {
      return (androidx.fragment.app.p_2)this.fragments.get(position);
   }

   @Override
   public final void onResult(String value) {
   }
}
