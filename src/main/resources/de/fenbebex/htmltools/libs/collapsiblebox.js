// In each .collapsible box a click on its first image shows or hides the contents div that follows it.
$(document).ready(function () {
    $(".collapsible").each(function () {
        $(this).children("img").first().css("cursor", "pointer").on("click", function () {
            $(this).nextAll("div").first().toggle();
        });
    });
});
