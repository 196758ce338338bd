// Shows amounts with the chosen separators and currency unit (displayAllNumbers, setGlobalValues, displayCurrencyUnit) and fills the values of plugin pages.
var JES_DISPLAY_SETTINGS_APPLIED = false;

function jesGlobalSetting(name, fallback) {
    var value = window[name];
    return (typeof value === "string" && value !== "null") ? value : fallback;
}

function formatJesNumber(value, decimalSep, groupSep) {
    var fixed = Math.abs(value).toFixed(2);
    var sign = (value < 0 && fixed !== "0.00") ? "-" : "";
    var whole = fixed.substring(0, fixed.length - 3);
    var grouped = "";
    while (whole.length > 3) {
        grouped = groupSep + whole.substring(whole.length - 3) + grouped;
        whole = whole.substring(0, whole.length - 3);
    }
    return sign + whole + grouped + decimalSep + fixed.substring(fixed.length - 2);
}

function displayAllNumbers(cssClass, decimalSep, groupSep) {
    $("." + cssClass + "[data-value]").each(function () {
        var value = parseFloat($(this).attr("data-value"));
        if (!isNaN(value)) {
            $(this).text(formatJesNumber(value, decimalSep, groupSep));
        }
    });
    JES_DISPLAY_SETTINGS_APPLIED = true;
}

function setGlobalValues(decimalSep, groupSep) {
    window.JES_GLOBAL_DECIMAL_SEPARATOR = decimalSep;
    window.JES_GLOBAL_GROUPING_SEPARATOR = groupSep;
}

// The symbol may arrive as an entity such as &euro;, so it is inserted as HTML.
function displayCurrencyUnit(cssClass, symbol) {
    $("." + cssClass).html(symbol ? "&nbsp;" + symbol : "");
}

// Plugin pages: span.number[data-varname] shows the global variable of that name,
// div.explanation[data-explanation] lists the parts of the global array of that name.
function fillJesPluginValues() {
    var decimalSep = jesGlobalSetting("JES_GLOBAL_DECIMAL_SEPARATOR", ",");
    var groupSep = jesGlobalSetting("JES_GLOBAL_GROUPING_SEPARATOR", "");
    var symbol = jesGlobalSetting("JES_GLOBAL_CURRENCY_SYMBOL", "");

    $("span.number[data-varname]").each(function () {
        var name = $(this).attr("data-varname");
        var value = window[name];
        if (typeof value !== "number" || !isFinite(value)) {
            $("#warning").append($("<div>").text("Wert nicht berechenbar: " + name));
            return;
        }
        value = parseFloat(value.toFixed(2));
        $(this).attr("data-value", value.toFixed(2)).text(formatJesNumber(value, decimalSep, groupSep));
        $(this).next(".currency").html(symbol ? "&nbsp;" + symbol : "");
        if (value === 0) {
            $(this).addClass("zero");
        }
    });

    $("div.explanation[data-explanation]").each(function () {
        var entries = window[$(this).attr("data-explanation")];
        if (!$.isArray(entries)) {
            return;
        }
        var table = $("<table>");
        $.each(entries, function (i, entry) {
            var factor = entry.contents ? Number(entry.factor) : 1;
            $.each(entry.contents ? entry.contents : [entry], function (j, item) {
                var amount = factor * Number(item.amount);
                table.append($("<tr>")
                    .append($("<td>").html(item.source || ""))
                    .append($("<td>").css("text-align", "right").append($("<span>").addClass("number")
                        .attr("data-value", amount.toFixed(2)).text(formatJesNumber(amount, decimalSep, groupSep))))
                    .append($("<td>").html(item.valuetype || "")));
            });
        });
        $(this).empty().append(table);
    });
}

if (window.jQuery) {
    $(document).ready(fillJesPluginValues);
}
