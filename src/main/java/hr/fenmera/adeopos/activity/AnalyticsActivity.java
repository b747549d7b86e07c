/*
 * Shows a button and a list on the reporting screen; each press rebuilds the financial
 * recapitulation for the range from dateFrom to endOfDateTo and lists one line per payment type
 * with its total, in the order of the payment type list.
 */
package hr.fenmera.adeopos.activity;

import android.widget.ListView;

import hr.fenmera.adeopos.R;
import hr.fenmera.adeoposlib.calculator.FinancialRecapitulation;
import hr.fenmera.adeoposlib.dao.generated.PaymentType;
import hr.fenmera.adeoposlib.model.RecapitulationData;
import hr.fenmera.adeoposlib.util.NumberUtil;

import android.widget.ArrayAdapter;
import android.widget.Button;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Takings of a period by payment type, listed on the screen.
 */
public class AnalyticsActivity extends ReportingActivity {

    @Override
    protected int getDrawerPositionResId() {
        return R.integer.nav_drawer_analytics_activity_position;
    }

    @Override
    protected void initButtons() {
        Button show = view.findViewById(R.id.btn_report_analytics);
        ListView list = view.findViewById(R.id.report_list);
        show.setVisibility(View.VISIBLE);
        list.setVisibility(View.VISIBLE);
        // The data is read again on every press, so a changed date range or new receipts show
        // without reopening the screen.
        show.setOnClickListener(v -> {
            RecapitulationData data = getPrintManager().getFinancialRecapitulationData(getApp(), getLoggedInUser(), dateFrom, endOfDateTo(),
                    null, null, false, true, true);
            // Multi-payment types are left out both from the recapitulation and from the rows.
            List<PaymentType> paymentTypes = getPaymentTypeManager().getPaymentTypesWithoutMultiPayment();
            FinancialRecapitulation recapitulation = new FinancialRecapitulation(data, paymentTypes, getUserManager().getAllPosUsers(),
                    null, getPosManager(), getBasicData(), getApp());
            List<String> rows = new ArrayList<>();
            for (PaymentType paymentType : paymentTypes) {
                // Totals are keyed by the payment type's integration id; a type with no entry
                // shows 0, formatted with the locale's decimal separator.
                Double sum = recapitulation.getPaymentTypeSumMap().get(paymentType.getIntegrationId());
                rows.add(paymentType.getName() + ": " + NumberUtil.formatAsDecimalWithLocaleSeparator(sum != null ? sum : 0));
            }
            list.setAdapter(new ArrayAdapter<>(this, R.layout.simple_spinner_item_custom_dropdown, rows));
        });
    }
}
