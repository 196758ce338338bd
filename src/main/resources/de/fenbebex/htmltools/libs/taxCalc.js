// Tax report: when a checkbox in a tr.taxrow changes, recomputes #incomingAmountTotal, #incomingTaxTotal and #remainingTax from the checked rows.
$(document).ready(function () {
    function setting(globalName, dataName, fallback) {
        var value = window[globalName];
        if (typeof value !== "string" || value === "null") {
            value = $("body").attr("data-" + dataName);
        }
        return (typeof value === "string" && value !== "null") ? value : fallback;
    }

    function format(cents) {
        var decimalSep = setting("JES_GLOBAL_DECIMAL_SEPARATOR", "decimalseparator", ",");
        var groupSep = setting("JES_GLOBAL_GROUPING_SEPARATOR", "groupseparator", "");
        var fixed = (Math.abs(cents) / 100).toFixed(2);
        var whole = fixed.substring(0, fixed.length - 3);
        var grouped = "";
        while (whole.length > 3) {
            grouped = groupSep + whole.substring(whole.length - 3) + grouped;
            whole = whole.substring(0, whole.length - 3);
        }
        return (cents < 0 ? "-" : "") + whole + grouped + decimalSep + fixed.substring(fixed.length - 2);
    }

    function cents(element) {
        var value = parseFloat($(element).attr("data-amount"));
        return isNaN(value) ? 0 : Math.round(value * 100);
    }

    // Until the display settings are first applied the amounts carry the currency in their own text.
    function show(id, value) {
        var target = $("#" + id);
        var number = target.find(".number");
        var text = format(value);
        if (number.length === 0) {
            target.text(text);
            return;
        }
        if (!window.JES_DISPLAY_SETTINGS_APPLIED) {
            text += " " + ($("body").attr("data-currency") || "");
        }
        number.first().attr("data-value", (value / 100).toFixed(2)).text(text);
    }

    function recalculate() {
        var amount = 0;
        var tax = 0;
        $("tr.taxrow").each(function () {
            if ($(this).find("input:checkbox").is(":checked")) {
                var cells = $(this).children("td[data-amount]");
                amount += cents(cells.eq(0));
                tax += cents(cells.eq(1));
            }
        });
        show("incomingAmountTotal", amount);
        show("incomingTaxTotal", tax);
        show("remainingTax", tax - cents($("#outgoingTaxTotal")));
    }

    $("tr.taxrow input:checkbox").on("change", recalculate);
});
