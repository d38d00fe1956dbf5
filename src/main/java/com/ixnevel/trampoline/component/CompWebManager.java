package com.ixnevel.trampoline.component;

import com.ixnevel.trampoline.datasources.DbResources;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public abstract class CompWebManager extends CompManager {

  protected HttpSession session = null;
  protected HttpServletRequest request = null;
  protected HttpServletResponse response = null;
  protected ServletContext servletContext = null;
  protected PageContext pageContext = null;

  public void init(PageContext pageContext) {
    this.pageContext = pageContext;
    // With a null pageContext, session, request, response and servletContext stay null.
    if (pageContext != null) {
      session = pageContext.getSession();
      request = (HttpServletRequest) pageContext.getRequest();
      response = (HttpServletResponse) pageContext.getResponse();
      servletContext = pageContext.getServletContext();
    }
  }

  public void init(PageContext pageContext, DbResources resources,
  String configuration) {
    // Page objects are set before init(resources, configuration), which calls newCompController(),
    // so an override of that method can use them; a subclass's override of that init runs too.
    init(pageContext);
    init(resources,configuration);
  }

  public void init(PageContext pageContext, DbResources resources) {
    init(pageContext, resources, null);
  }

  public PageContext getPageContext() {
    return pageContext;
  }

}
