/*
 * Lists resources in a plain ListView with name, code, calculated price, tax labels and a checkbox
 * that marks the one selected resource. Rows come from resources, which starts as the same list as
 * origResources. The name/code filter always searches origResources and then replaces resources
 * with the matches, so filters do not narrow each other. Price and labels depend on the BasicData
 * and the managers of the owning ResourceListActivity.
 */
package hr.fenmera.adeopos.gui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.view.IconicsImageView;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeopos.activity.ResourceListActivity;
import hr.fenmera.adeoposlib.dao.generated.Country;
import hr.fenmera.adeoposlib.dao.generated.Resource;
import hr.fenmera.adeoposlib.dao.generated.Tax;
import hr.fenmera.adeoposlib.dao.generated.TaxExemption;
import hr.fenmera.adeoposlib.model.BasicData;
import hr.fenmera.adeoposlib.repository.filter.TaxExemptionFilter;
import hr.fenmera.adeoposlib.util.EntitiesHelper;
import hr.fenmera.adeoposlib.util.NumberUtil;
import hr.fenmera.adeoposlib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceListViewAdapter extends ArrayAdapter<Resource> {

    private final  ResourceListActivity resourceListActivity;
    /**
     * The list shown now, either the full list or the last filter result.
     */
    private List<Resource> resources;
    /**
     * The full list given to the constructor, used as the source for every filter pass.
     */
    private List<Resource> origResources;
    private Resource selectedResource;
    private Filter resourceNameCodeFilter;

    public ResourceListViewAdapter(ResourceListActivity resourceListActivity, List<Resource> resources) {
        super(resourceListActivity, android.R.layout.simple_list_item_1, resources);
        this.resourceListActivity = resourceListActivity;
        this.resources = resources;
        this.origResources = resources;
    }
    
    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Resource getItem(int position) {
        Resource resource = resources.get(position);
        return resource;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater li = LayoutInflater.from(resourceListActivity);
            // Inflated without a parent, so the layout's root attributes are not applied against
            // the list.
            view = li.inflate(R.layout.resource_list_item, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.markResource = view.findViewById(R.id.iv_mark_resource);
            viewHolder.resourceName = view.findViewById(R.id.resourceName);
            viewHolder.resourceCode = view.findViewById(R.id.resourceCode);
            viewHolder.resourcePrice = view.findViewById(R.id.resourcePrice);
            viewHolder.resourceTaxesLabel = view.findViewById(R.id.resourceTaxLabels);

            // The holder stored in the tag lets recycled views skip findViewById on each later
            // bind.
            view.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        Resource resource = resources.get(position);
        if (resource != null) {
            holder.resourceName.setText(resource.getName());
            holder.resourceCode.setText(resource.getCode());
            holder.resourcePrice.setText(NumberUtil.formatAsDecimalWithDotSeparator(resource.getPriceCalculated(resourceListActivity.getBasicData())));
            holder.resourceTaxesLabel.setText(getTaxLabels(resource, resourceListActivity.getBasicData()));

            // Ticks the row whose resource has the same id as selectedResource;
            // setSelectedResource does not redraw, so the caller must refresh the list to show the
            // change.
            if (EntitiesHelper.resourcesHaveSameId(selectedResource, resource)) {
                holder.markResource.setIcon(GoogleMaterial.Icon.gmd_check_box);
            } else {
                holder.markResource.setIcon(GoogleMaterial.Icon.gmd_check_box_outline_blank);
            }
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public void setSelectedResource(Resource resource) {
        this.selectedResource = resource;
    }

    public Resource getSelectedResource() {
        return selectedResource;
    }

    @Override
    public Filter getFilter() {
        if (resourceNameCodeFilter == null) {
            resourceNameCodeFilter = new ResourceNameCodeFilter();
        }
        return resourceNameCodeFilter;
    }

    public static class ViewHolder {
        public IconicsImageView markResource;
        public TextView resourceName;
        public TextView resourceCode;
        public TextView resourcePrice;
        public TextView resourceTaxesLabel;
    }

    private class ResourceNameCodeFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint restores the full list. An empty string also keeps every resource
            // that has a non-empty name or code, since every string contains "".
            if (constraint == null) {
                results.values = origResources;
                results.count = origResources.size();
            } else {
                List<Resource> filtered = new ArrayList<>();
                for (Resource resource : origResources) {
                    // Matching is a case-insensitive substring test on name or code. For example
                    // "cof" matches a resource named "Coffee" or coded "COF1".
                    if (matchesResourceNameOrCode(resource, String.valueOf(constraint))) {
                        filtered.add(resource);
                    }
                }
                results.values = filtered;
                results.count = filtered.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread after performFiltering, which Filter runs on a worker thread.
            // Only resources is swapped; origResources stays unchanged.
            if (results.values != null) {
                resources = (ArrayList<Resource>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    private boolean matchesResourceName(Resource resource, String query) {
        return StringUtils.isNotEmpty(resource.getName()) && resource.getName().toLowerCase().contains(query.toLowerCase());
    }

    private boolean matchesResourceCode(Resource resource, String query) {
        return StringUtils.isNotEmpty(resource.getCode()) && resource.getCode().toLowerCase().contains(query.toLowerCase());
    }

    private boolean matchesResourceNameOrCode(Resource resource, String query) {
        return matchesResourceName(resource, query) || matchesResourceCode(resource, query);
    }

    /**
     * Builds the tax text shown under a resource; the result depends on the company's country.
     */
    private String getTaxLabels(Resource resource, BasicData basicData) {
        String labelValue = "";

        if (basicData.isCompanyInSerbia()) {
            // Serbian companies get each tax's RS code with a leading space, for example " A B",
            // and no other rule applies.
            for (Tax tax : resource.getTaxes()) {
                labelValue += " " + tax.getRsCode();
            }
            return labelValue;
        }

        if (resource.getIsExemptOfVat()) {
            String vatExemptCode = resource.getExemptOfVatCode();
            // An exempt resource without its own exemption code, outside Montenegro, borrows the
            // first tax exemption found for the company's country. If none exist the empty code
            // from the resource is returned.
            if (!basicData.isCompanyInMontenegro() && StringUtils.isNullOrEmpty(vatExemptCode)) {
                Country country = resourceListActivity.getCountryManager().findByCode(basicData.getCompanyCountryCode());
                List<TaxExemption> taxExemptions = resourceListActivity.getTaxManager().findTaxExemption(new TaxExemptionFilter().setCountry(country.getAlpha3Code()));
                if (!taxExemptions.isEmpty()) {
                    vatExemptCode = taxExemptions.get(0).getCode();
                }
            }
            return vatExemptCode;
        }

        if (resource.getVatTax() != null) {
            // Each label after the VAT one gets a leading space: VAT "A" with other tax "C" gives
            // "A C". With no VAT but a consumption tax "B" the result is " B".
            labelValue = "" + resource.getVatTax().getLabel();
        }
        if (resource.getConsumptionTax() != null) {
            labelValue += " " + resource.getConsumptionTax().getLabel();
        }
        if (resource.getOtherTax() != null) {
            labelValue += " " + resource.getOtherTax().getLabel();
        }

        return labelValue;
    }
}
