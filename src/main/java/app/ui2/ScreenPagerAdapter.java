/*
 * FragmentPagerAdapter backed by two lists filled together through addFragment, where a position
 * indexes both fragments and titles. detachFragment queues detaches into one lazily begun
 * transaction that commitPending commits at once and then discards. validatePager rejects a pager
 * without an id. accept ignores its value.
 */
package app.ui2;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public final class ScreenPagerAdapter extends FragmentPagerAdapter implements StringCallback {
   public boolean committing;
   public FragmentTransaction currentTransaction = null;
   public Fragment primaryFragment = null;
   public final FragmentManager fragmentManager;
   public final ArrayList fragments;
   public final ArrayList titles;

   public ScreenPagerAdapter(FragmentManager fragmentManager) {
      // With this behavior only the current page's fragment reaches RESUMED, and the other pages
      // stop at STARTED.
      super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
      this.fragmentManager = fragmentManager;
      this.fragments = new ArrayList<>();
      this.titles = new ArrayList<>();
   }

   /**
    * Calls made before commitPending share one transaction. A fragment added to a different
    * manager makes this throw, and detaching the primary fragment clears primaryFragment.
    */
   public final void detachFragment(Fragment fragment) {
      if (this.currentTransaction == null) {
         FragmentManager manager = this.fragmentManager;
         this.currentTransaction = manager.beginTransaction();
      }

      FragmentTransaction transaction = this.currentTransaction;
      FragmentManager attached = fragment.isAdded() ? fragment.getParentFragmentManager() : null;
      if (attached != null && attached != this.fragmentManager) {
         throw new IllegalStateException("Cannot detach Fragment attached to a different FragmentManager. Fragment "
               + fragment.toString() + " is already attached to a FragmentManager.");
      }

      transaction.detach(fragment);
      if (fragment.equals(this.primaryFragment)) {
         this.primaryFragment = null;
      }
   }

   public final void commitPending() {
      FragmentTransaction transaction = this.currentTransaction;
      if (transaction != null) {
         // The flag keeps a nested call made during the commit from committing the same
         // transaction again. The reference is cleared in either case.
         if (!this.committing) {
            try {
               this.committing = true;
               // The commit runs synchronously and is allowed after state was saved, in which case
               // the change can be lost on restore.
               transaction.commitNowAllowingStateLoss();
            } finally {
               this.committing = false;
            }
         }

         this.currentTransaction = null;
      }
   }

   public final void validatePager(ViewPager pager) {
      // -1 is View.NO_ID.
      if (pager.getId() == -1) {
         throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
      }
   }

   /**
    * Title and fragment are added together so their indexes stay aligned. A position at or beyond
    * getCount throws IndexOutOfBoundsException in getItem and getPageTitle.
    */
   public final void addFragment(Fragment fragment, String title) {
      this.titles.add(title);
      this.fragments.add(fragment);
   }

   public final Fragment getFragment(int position) {
      return (Fragment)this.fragments.get(position);
   }

   @Override
   public final Fragment getItem(int position) {
      return getFragment(position);
   }

   @Override
   public final int getCount() {
      return this.fragments.size();
   }

   @Override
   public final CharSequence getPageTitle(int position) {
      return (CharSequence)this.titles.get(position);
   }

   @Override
   public final void accept(String value) {
   }
}
