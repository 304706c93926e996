package com.torrerio.sharingplatformchaoyang.base;

/**
 * A view of a presenter: it is hosted either by an activity or by a fragment.
 */
public interface HostProvider {

    /**
     * A host returns itself from one method; showLoading uses getFragment only when getActivity2
     * returns null.
     */
    BaseFragment getFragment();

    BaseActivity getActivity2();
}
