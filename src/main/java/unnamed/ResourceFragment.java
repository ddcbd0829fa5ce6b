/*
 * Displays one layout named by resource id. newInstance stores the id under "layoutid", and
 * onCreateView inflates it with the container's layout params but without attaching it, since the
 * fragment manager adds the returned view.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ResourceFragment extends Fragment
{
    public static ResourceFragment newInstance(int layoutid)
    {
        ResourceFragment fragment = new ResourceFragment();
        Bundle args = new Bundle();
        args.putInt("layoutid", layoutid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup layout = (ViewGroup)inflater.inflate(getArguments().getInt("layoutid", -1), container, false);
        return layout;
    }


}
