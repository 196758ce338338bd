// Sorts each table.sortable by the column whose header cell is clicked; a header of class sorttable_numeric sorts by amount.
(function () {
    function numberOf(cell) {
        var valued = cell.querySelector("[data-value]");
        var text = valued ? valued.getAttribute("data-value") : cell.textContent.replace(/[^0-9,.\-]/g, "");
        if (!valued && text.indexOf(",") >= 0) {
            text = text.replace(/\./g, "").replace(",", ".");
        }
        var value = parseFloat(text);
        return isNaN(value) ? 0 : value;
    }

    function compare(a, b, numeric) {
        if (numeric) {
            return numberOf(a) - numberOf(b);
        }
        var x = a.textContent.replace(/^\s+|\s+$/g, "");
        var y = b.textContent.replace(/^\s+|\s+$/g, "");
        if (/^-?\d+$/.test(x) && /^-?\d+$/.test(y)) {
            return parseInt(x, 10) - parseInt(y, 10);
        }
        return x.toLowerCase().localeCompare(y.toLowerCase());
    }

    function sortTable(table, column, numeric, ascending) {
        var body = table.tBodies[0];
        if (!body) {
            return;
        }
        var rows = Array.prototype.slice.call(body.rows);
        rows.sort(function (rowA, rowB) {
            var a = rowA.cells[column];
            var b = rowB.cells[column];
            var result = (a && b) ? compare(a, b, numeric) : 0;
            return ascending ? result : -result;
        });
        for (var i = 0; i < rows.length; i++) {
            body.appendChild(rows[i]);
        }
    }

    function makeSortable(table) {
        var head = table.tHead;
        if (!head || head.rows.length === 0) {
            return;
        }
        var cells = head.rows[head.rows.length - 1].cells;
        for (var i = 0; i < cells.length; i++) {
            (function (cell, column) {
                cell.style.cursor = "pointer";
                cell.onclick = function () {
                    var ascending = cell.getAttribute("data-sortorder") !== "ascending";
                    cell.setAttribute("data-sortorder", ascending ? "ascending" : "descending");
                    sortTable(table, column, /(^|\s)sorttable_numeric(\s|$)/.test(cell.className), ascending);
                };
            })(cells[i], i);
        }
    }

    function init() {
        var tables = document.querySelectorAll("table.sortable");
        for (var i = 0; i < tables.length; i++) {
            makeSortable(tables[i]);
        }
    }

    if (document.readyState === "loading") {
        document.addEventListener("DOMContentLoaded", init);
    } else {
        init();
    }
})();
