/*
 * Shows sale items as a two-level picker. onResume reloads and sorts the active resources and the
 * active groups, rebuilds the row of group buttons, picks a starting group and then calls
 * showResources to fill the grid. Group buttons only change selectedGroupId and call showResources
 * again, so filtering works on the cached activeResources without another lookup. Tapping a grid
 * cell hands the resource id to onClickResource.
 */
package hr.fenmera.adeopos.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.dao.generated.ResourceGroup;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.model.preferences.ResourceGroupSortType;
import hr.fenmera.adeoposlib.model.preferences.ResourceSortType;
import hr.fenmera.adeoposlib.repository.filter.ResourceFilter;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Sale items as buttons: a row of resource groups ("all" first or last, per setting) over a grid
 * of the active resources of the chosen group. A tap adds the resource to the receipt; the
 * floating button opens the free item entry when that is enabled.
 */
public class PosFragmentResourceButtons extends PosFragment {

    private GridView resourceGrid;
    private LinearLayout groupButtons;
    private List<Resource> activeResources = new ArrayList<>();
    /** Id of the chosen group; null shows every group. */
    private Long selectedGroupId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.pos_fragment_resource_buttons_layout, container, false);
        groupButtons = view.findViewById(R.id.resource_group_buttons);
        resourceGrid = view.findViewById(R.id.resource_grid);
        // The column count is read from the settings each time the view is built.
        resourceGrid.setNumColumns(posInterface.getBasicData().getResourcesNumOfCols());
        // The grid's adapter holds Resource objects, so the clicked item is cast back to a
        // Resource to read its id.
        resourceGrid.setOnItemClickListener((parent, v, position, id) ->
                onClickResource(((Resource) parent.getItemAtPosition(position)).getId()));
        posFragmentHelper.initFabButton(view, v -> onClickFab());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        BasicData basicData = posInterface.getBasicData();
        // Reloaded on every resume so items edited or deactivated elsewhere show up. Copying into
        // a new list lets it be sorted without reordering the list the manager returned.
        activeResources = new ArrayList<>(posInterface.getResourceManager().find(new ResourceFilter().setActive(true)));
        activeResources.sort(basicData.getResourceSortType() == ResourceSortType.BY_CODE
                ? Comparator.comparing(r -> StringUtils.getValue(r.getCode()))
                : Comparator.comparing(r -> StringUtils.getValue(r.getName())));

        List<ResourceGroup> groups = new ArrayList<>(posInterface.getResourceManager().getCachedActiveResourceGroups());
        // Groups without a groupOrder sort last through Integer.MAX_VALUE, e.g. orders 2, null, 1
        // become 1, 2, null. List.sort is stable, so equal keys keep the manager's order.
        groups.sort(basicData.getResourceGroupSortType() == ResourceGroupSortType.BY_NAME
                ? Comparator.comparing(g -> StringUtils.getValue(g.getName()))
                : Comparator.comparing(g -> g.getGroupOrder() == null ? Integer.MAX_VALUE : g.getGroupOrder()));

        // Clearing first keeps repeated resumes from stacking duplicate buttons.
        groupButtons.removeAllViews();
        boolean allFirst = basicData.isShowAllResourceGroupFirstOn();
        if (allFirst) {
            addGroupButton(getString(R.string.resource_group_all), null);
        }
        for (ResourceGroup group : groups) {
            addGroupButton(group.getName(), group.getId());
        }
        if (!allFirst) {
            addGroupButton(getString(R.string.resource_group_all), null);
        }
        // The selection resets on each resume. It is null (all) when the all button comes first or
        // no group exists; otherwise it is the first sorted group, which is the leftmost button.
        selectedGroupId = allFirst || groups.isEmpty() ? null : groups.get(0).getId();
        showResources();
    }

    private void addGroupButton(String name, Long groupId) {
        Button button = new Button(getContext());
        button.setText(name);
        // Each listener captures its own groupId; a null id makes showResources list every active
        // resource.
        button.setOnClickListener(v -> {
            selectedGroupId = groupId;
            showResources();
        });
        groupButtons.addView(button);
    }

    private void showResources() {
        List<Resource> shown = new ArrayList<>();
        for (Resource resource : activeResources) {
            // Long.equals compares values rather than boxed identity; a resource without a group
            // appears only under the all filter.
            if (selectedGroupId == null || selectedGroupId.equals(resource.getResourceGroupId())) {
                shown.add(resource);
            }
        }
        // A new adapter on every call replaces the grid contents wholesale.
        resourceGrid.setAdapter(new ResourceButtonAdapter(requireContext(), shown));
    }

    private static class ResourceButtonAdapter extends ArrayAdapter<Resource> {

        ResourceButtonAdapter(Context context, List<Resource> resources) {
            super(context, R.layout.pos_resource_button_item, resources);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter inflates the item layout, whose root must be a TextView, and sets
            // the toString text; that text is then replaced with the resource name.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setText(getItem(position).getName());
            return view;
        }
    }
}
