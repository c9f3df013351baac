/*
 * Handles clicks on the detail fragment's toolbar navigation button and its four section headers,
 * with one instance per target chosen by mode. Mode 0 dismisses the dialog. Modes 1 to 4 each flip
 * one section between GONE and VISIBLE and swap its header icon to match.
 */
package app.ui2;

import android.view.View;

import br.com.midemex.R;

public final class SectionToggleListener implements View.OnClickListener {
    /**
     * Picks the action in onClick. Values 1 to 4 match the headers wired in
     * ChamadoDetailFragment2, and any value other than 0 to 3 acts like 4.
     */
    public final int mode;
    public final ChamadoDetailFragment2 owner;

    public SectionToggleListener(ChamadoDetailFragment2 fragment, int mode) {
        this.mode = mode;
        this.owner = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                this.owner.getDialog().dismiss();
                return;
            case 1: {
                ChamadoDetailFragment2 host = this.owner;
                // Only VISIBLE counts as open, so a section that is GONE or INVISIBLE is shown on
                // click. The collapsed icon marks a hidden section, and the expanded icon marks a
                // shown one.
                if (host.deducoesLayout.getVisibility() == View.VISIBLE) {
                    host.deducoesLayout.setVisibility(View.GONE);
                    host.deducoesIcon.setImageDrawable(host.getResources().getDrawable(R.drawable.ic_section_collapsed));
                    return;
                }
                host.deducoesLayout.setVisibility(View.VISIBLE);
                host.deducoesIcon.setImageDrawable(host.getResources().getDrawable(R.drawable.ic_section_expanded));
                return;
            }
            case 2: {
                ChamadoDetailFragment2 host = this.owner;
                if (host.acrescimosLayout.getVisibility() == View.VISIBLE) {
                    host.acrescimosLayout.setVisibility(View.GONE);
                    host.acrescimosIcon.setImageDrawable(host.getResources().getDrawable(R.drawable.ic_section_collapsed));
                    return;
                }
                host.acrescimosLayout.setVisibility(View.VISIBLE);
                host.acrescimosIcon.setImageDrawable(host.getResources().getDrawable(R.drawable.ic_section_expanded));
                return;
            }
            case 3: {
                ChamadoDetailFragment2 host = this.owner;
                // The same toggle, applied to the item list under the deducoes items header.
                if (host.deducoesItemsLayout.getVisibility() == View.VISIBLE) {
                    host.deducoesItemsLayout.setVisibility(View.GONE);
                    host.deducoesItemsIcon.setImageDrawable(host.getResources().getDrawable(R.drawable.ic_section_collapsed));
                    return;
                }
                host.deducoesItemsLayout.setVisibility(View.VISIBLE);
                host.deducoesItemsIcon.setImageDrawable(host.getResources().getDrawable(R.drawable.ic_section_expanded));
                return;
            }
            // Reached by mode 4 and by any mode not listed above.
            default: {
                ChamadoDetailFragment2 host = this.owner;
                if (host.acrescimosItemsLayout.getVisibility() == View.VISIBLE) {
                    host.acrescimosItemsLayout.setVisibility(View.GONE);
                    host.acrescimosItemsIcon.setImageDrawable(host.getResources().getDrawable(R.drawable.ic_section_collapsed));
                    return;
                }
                host.acrescimosItemsLayout.setVisibility(View.VISIBLE);
                host.acrescimosItemsIcon.setImageDrawable(host.getResources().getDrawable(R.drawable.ic_section_expanded));
                return;
            }
        }
    }
}
