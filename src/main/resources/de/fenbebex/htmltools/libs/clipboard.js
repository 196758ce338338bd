// Copies a text to the clipboard: copyTextToClipboard(text), called by the click handlers on amounts and plugin cells.
function copyTextToClipboard(text) {
    function copyWithTextArea() {
        var area = document.createElement("textarea");
        area.value = text;
        area.style.position = "fixed";
        area.style.top = "0";
        area.style.left = "0";
        area.style.opacity = "0";
        document.body.appendChild(area);
        area.focus();
        area.select();
        try {
            document.execCommand("copy");
        } catch (e) {
            // nothing more can be done without clipboard access
        }
        document.body.removeChild(area);
    }
    if (navigator.clipboard && window.isSecureContext) {
        navigator.clipboard.writeText(text).then(null, copyWithTextArea);
    } else {
        copyWithTextArea();
    }
}
