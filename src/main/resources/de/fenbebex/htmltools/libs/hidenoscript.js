// Hides the elements of class "noscript" (the notice shown when JavaScript is off); called by <body onload="hidenoscript();">.
function hidenoscript() {
    var elements = document.getElementsByClassName("noscript");
    for (var i = 0; i < elements.length; i++) {
        elements[i].style.display = "none";
    }
}
